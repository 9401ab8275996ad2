package std.datasource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import std.Result;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.datasource.abstractions.ds.DSQuery;

/**
 * The entries of a query, loaded in the background on {@link #update()}; the entries up to the
 * index asked for with {@link #provideIndex} are available. Observers hear on their executor when
 * the entries are reloaded, become more, or can't be had.
 *
 * @param <T> the type the entries stand for
 */
public final class AsyncIterator<T> {

    /**
     * Hears about the entries as long as its owner lives.
     *
     * @param <T> the type the entries stand for
     * @param <E> the error type of the source
     */
    public abstract static class DataSetObserver<T, E> {
        private final WeakReference<Object> mOwner;

        protected DataSetObserver(Object owner) {
            mOwner = new WeakReference<>(owner);
        }

        boolean isAlive() {
            return mOwner.get() != null;
        }

        /**
         * @param size the number of entries now available
         */
        protected abstract void onReloaded(long size);

        /**
         * The entries are being loaded again.
         */
        protected abstract void onReloading();

        /**
         * Loading the entries failed.
         */
        protected abstract void onError(E error);

        /**
         * The entries known before are no longer valid; a reload follows.
         */
        protected abstract void onInvalidated();

        /**
         * More entries became available without a reload.
         *
         * @param countOfAffectedEntries how many
         * @param append                 whether they follow the ones available before
         */
        protected abstract void onUpdated(int countOfAffectedEntries, boolean append);
    }

    private interface Notification<T> {
        void send(DataSetObserver<T, DSErr> observer);
    }

    private final Executor mExecutor;
    private final DataSource mDataSource;
    private final DSQuery.Query mQuery;
    private final List<DataSetObserver<T, DSErr>> mObservers = new ArrayList<>();
    /** The highest index asked for; -1 while none is. */
    private long mProvidedIndex = -1;
    /** All entries of the last load, null before one ended. */
    private List<DTO> mEntries;

    private AsyncIterator(Executor executor, DataSource dataSource, DSQuery.Query query) {
        mExecutor = executor;
        mDataSource = dataSource;
        mQuery = query;
    }

    /**
     * The entries of the query; nothing is loaded before {@link #update()}.
     *
     * @param executor the executor the observers are called on
     */
    public static <T> AsyncIterator<T> withEntries(Executor executor, DataSource dataSource, DSQuery.Query query) {
        return new AsyncIterator<>(executor, dataSource, query);
    }

    /**
     * Registers the observer; if entries are loaded already, it hears about them at once.
     */
    public void registerDataSetObserver(DataSetObserver<T, DSErr> observer) {
        final long size;
        synchronized (this) {
            mObservers.add(observer);
            size = mEntries == null ? -1 : available();
        }
        if (size >= 0) {
            mExecutor.submit(() -> {
                if (observer.isAlive()) {
                    observer.onReloaded(size);
                }
            });
        }
    }

    /**
     * Asks for the entries up to the index (Long.MAX_VALUE for all). Loaded entries that become
     * available by it are told as an update.
     */
    public void provideIndex(long index) {
        final int added;
        synchronized (this) {
            if (index <= mProvidedIndex) {
                return;
            }
            final long before = mEntries == null ? 0 : available();
            mProvidedIndex = index;
            added = mEntries == null ? 0 : (int) (available() - before);
        }
        if (added > 0) {
            notifyAll(o -> o.onUpdated(added, true));
        }
    }

    /**
     * Loads the entries again in the background: the observers hear that the entries known
     * before are invalid, that they are reloading, then the new number of available entries or
     * the error.
     */
    public void update() {
        final boolean hadEntries;
        synchronized (this) {
            hadEntries = mEntries != null;
        }
        if (hadEntries) {
            notifyAll(DataSetObserver::onInvalidated);
        }
        notifyAll(DataSetObserver::onReloading);
        Exec.inBackground().submit(() -> {
            final Result<List<DTO>, DSErr> entries = DS.list(mDataSource, mQuery);
            if (entries.hasErr()) {
                notifyAll(o -> o.onError(entries.getErr()));
                return;
            }
            final long size;
            synchronized (this) {
                mEntries = entries.get();
                size = available();
            }
            notifyAll(o -> o.onReloaded(size));
        });
    }

    /**
     * @return how many of the loaded entries are asked for
     */
    private long available() {
        return mProvidedIndex < 0 ? 0 : Math.min(mEntries.size(), mProvidedIndex == Long.MAX_VALUE ? Long.MAX_VALUE : mProvidedIndex + 1);
    }

    private void notifyAll(Notification<T> notification) {
        final List<DataSetObserver<T, DSErr>> observers;
        synchronized (this) {
            observers = new ArrayList<>(mObservers);
        }
        for (DataSetObserver<T, DSErr> o : observers) {
            mExecutor.submit(() -> {
                if (o.isAlive()) {
                    notification.send(o);
                }
            });
        }
    }
}
