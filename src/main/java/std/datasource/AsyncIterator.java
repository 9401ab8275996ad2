package std.datasource;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Result;
import std.concurrent.Exec;
import std.concurrent.Executor;
import std.datasource.abstractions.ds.DSQuery;

/**
 * The entries of a query, loaded in the background; observers hear on their executor when the
 * entries are there.
 *
 * @param <T> the type the entries stand for
 */
public final class AsyncIterator<T> {

    /**
     * Hears about the loaded entries as long as its owner lives.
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
    }

    private final Executor mExecutor;
    private final List<DataSetObserver<T, ?>> mObservers = new ArrayList<>();
    private Result<List<DTO>, DSErr> mEntries;

    private AsyncIterator(Executor executor) {
        mExecutor = executor;
    }

    /**
     * Starts loading the entries of the query in the background.
     *
     * @param executor the executor the observers are called on
     */
    public static <T> AsyncIterator<T> withEntries(Executor executor, DataSource dataSource, DSQuery.Query query) {
        final AsyncIterator<T> it = new AsyncIterator<>(executor);
        Exec.inBackground().submit(() -> it.loaded(DS.list(dataSource, query)));
        return it;
    }

    private void loaded(Result<List<DTO>, DSErr> entries) {
        final List<DataSetObserver<T, ?>> observers;
        synchronized (this) {
            mEntries = entries;
            observers = new ArrayList<>(mObservers);
        }
        if (entries.hasErr()) {
            LoggerFactory.getLogger(AsyncIterator.class).warn("failed to load entries: " + entries.getErr());
            return;
        }
        for (DataSetObserver<T, ?> o : observers) {
            notify(o, entries.get().size());
        }
    }

    private void notify(DataSetObserver<T, ?> observer, long size) {
        mExecutor.submit(() -> {
            if (observer.isAlive()) {
                observer.onReloaded(size);
            }
        });
    }

    /**
     * Registers the observer; if the entries are loaded already, it hears about them at once.
     */
    public void registerDataSetObserver(DataSetObserver<T, ?> observer) {
        final Result<List<DTO>, DSErr> entries;
        synchronized (this) {
            mObservers.add(observer);
            entries = mEntries;
        }
        if (entries != null && entries.isOk()) {
            notify(observer, entries.get().size());
        }
    }
}
