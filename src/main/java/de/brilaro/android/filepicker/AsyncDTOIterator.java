/*
 * Lists a data source query on an executor and hands the result to the observers in pages. Each
 * refresh reads the whole listing and compares it with the one kept. It either reports no change,
 * or stores the new listing and sends its first page. Each next request slices the following page
 * from the stored list. The stored list, the count delivered and the start of the last page are
 * shared by the executor tasks and the synchronized getters, and are guarded by this. After
 * destroy, tasks that have not started do nothing and dispatching stops.
 */
package de.brilaro.android.filepicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import std.Result;
import std.concurrent.ExecutorService;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.ds.DSQuery;

/**
 * Reads the entries of a query of a data source on the given executor and delivers them page by
 * page: a refresh reads all entries and delivers the first page (Invalidated, or NoChanges when
 * nothing changed since the last read), each further request the next page (Appended). Without a
 * page size all entries come as one page.
 */
class AsyncDTOIterator implements IAsyncDTOIterator {

    private final ExecutorService mExecutor;
    private final DataSource mDataSource;
    private final DSQuery.Query mQuery;
    private final List<DataSetObserver> mObservers = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a callback set by the caller is seen by the tasks on the executor without
     * locking.
     */
    private volatile ProgressCallback mProgressCallback;
    /**
     * Checked when each task starts, before each progress call and before each observer is called.
     */
    private volatile boolean mDestroyed;

    // guarded by this
    private List<DTO> mAll;
    /**
     * The number of entries of mAll already delivered; the next page starts at this index.
     */
    private int mDelivered;
    /**
     * Integer.MAX_VALUE until a page size is set, so a refresh then delivers every entry in its
     * first page.
     */
    private int mPageSize = Integer.MAX_VALUE;
    /**
     * The index in mAll where the last delivered page began; it is 0 after a refresh.
     */
    private long mTillFirst;

    AsyncDTOIterator(ExecutorService executor, DataSource dataSource, DSQuery.Query query) {
        mExecutor = executor;
        mDataSource = dataSource;
        mQuery = query;
    }

    private static final class Event implements DataSetChanged {
        private final DataSetChangedSignal mType;
        private final Result<List<DTO>, DSErr> mEntries;

        Event(DataSetChangedSignal type, Result<List<DTO>, DSErr> entries) {
            mType = type;
            mEntries = entries;
        }

        @Override
        public DataSetChangedSignal getType() {
            return mType;
        }

        @Override
        public Result<List<DTO>, DSErr> getEntries() {
            return mEntries;
        }
    }

    /**
     * Any data source supports pages here: the entries are read at once and delivered in parts.
     */
    @Override
    public synchronized void setRequestAdditionalSize(int size) throws UnsupportedByDataSourceException {
        // Sizes below 1 become 1, so each page holds at least one entry while entries remain. The
        // new size applies from the next refresh or next request on.
        mPageSize = Math.max(1, size);
    }

    @Override
    public void setProgressCallback(ProgressCallback callback) {
        mProgressCallback = callback;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        mObservers.add(observer);
    }

    @Override
    public void requestRefresh() {
        mExecutor.submit(() -> {
            if (mDestroyed) {
                return;
            }
            // Progress 0 is reported before the listing is read.
            progress(0, 0);
            final Result<List<DTO>, DSErr> read = DS.list(mDataSource, mQuery);
            final Event event;
            synchronized (this) {
                if (read.hasErr()) {
                    event = new Event(DataSetChangedSignal.Failed, read);
                } else if (mAll != null && mAll.equals(read.get())) {
                    event = new Event(DataSetChangedSignal.NoChanges, Result.ok(Collections.emptyList()));
                } else {
                    mAll = new ArrayList<>(read.get());
                    mTillFirst = 0;
                    // With a page size of 50 and 120 entries, the first page holds entries 0 to 49
                    // and mDelivered becomes 50; with 30 entries, all 30 come at once.
                    mDelivered = Math.min(mPageSize, mAll.size());
                    // The page is copied out of the sublist, so observers get a list that does not
                    // depend on mAll.
                    event = new Event(DataSetChangedSignal.Invalidated, Result.ok(new ArrayList<>(mAll.subList(0, mDelivered))));
                }
            }
            // Progress 1 with the entry count is reported only on success; after a failure, the
            // progress 0 call stays the last one.
            if (read.isOk()) {
                progress(1, read.get().size());
            }
            // Observers are called after the lock is released, so they can call the synchronized
            // getters.
            dispatch(event);
        });
    }

    @Override
    public void requestNext() {
        mExecutor.submit(() -> {
            if (mDestroyed) {
                return;
            }
            final Event event;
            synchronized (this) {
                // Before the first successful refresh, or once every entry is out, the answer is
                // NoChanges with an empty list.
                if (mAll == null || mDelivered >= mAll.size()) {
                    event = new Event(DataSetChangedSignal.NoChanges, Result.ok(Collections.emptyList()));
                } else {
                    // The sum is taken as a long because mPageSize may be Integer.MAX_VALUE, and
                    // the int sum would overflow. With 50 delivered, a page size of 50 and 120
                    // entries, end is 100 and then 120.
                    final int end = (int) Math.min((long) mDelivered + mPageSize, mAll.size());
                    mTillFirst = mDelivered;
                    event = new Event(DataSetChangedSignal.Appended, Result.ok(new ArrayList<>(mAll.subList(mDelivered, end))));
                    mDelivered = end;
                }
            }
            dispatch(event);
        });
    }

    @Override
    public synchronized long getEstimatedSizeTillFirst() {
        return mTillFirst;
    }

    @Override
    public synchronized long getEstimatedSizeTotal() {
        // The total is the full size of the stored listing, not the number delivered.
        return mAll == null ? 0 : mAll.size();
    }

    @Override
    public void destroy() {
        mDestroyed = true;
        // Clearing the observers means a dispatch already under way finds no further observers.
        mObservers.clear();
    }

    private void progress(float progress, int processed) {
        final ProgressCallback callback = mProgressCallback;
        // The callback is read once into a local, so a concurrent set cannot change it between the
        // null check and the call.
        if (callback != null && !mDestroyed) {
            callback.onProgress(progress, processed);
        }
    }

    private void dispatch(DataSetChanged event) {
        for (DataSetObserver observer : mObservers) {
            // A destroy that happens between two observers stops the rest from being called.
            if (mDestroyed) {
                return;
            }
            observer.onDataSetChanged(event);
        }
    }
}
