package de.brilaro.android.filepicker;

import java.util.List;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;

/**
 * Reads the entries of a query of a data source in the background and delivers them page by
 * page to its observers, as {@link DataSetChanged} events.
 */
public interface IAsyncDTOIterator {

    /**
     * What an event tells.
     */
    enum DataSetChangedSignal {
        /**
         * The next page was read: its entries follow {@link #getEstimatedSizeTillFirst()} entries.
         */
        Appended,
        /**
         * The entries were read anew: the first page, the earlier ones are void.
         */
        Invalidated,
        /**
         * The entries were read anew and did not change, or there is no further page.
         */
        NoChanges,
        /**
         * Reading failed; the event's entries hold the error.
         */
        Failed
    }

    /**
     * An event of the iterator: the signal and the entries it delivers.
     */
    interface DataSetChanged {
        DataSetChangedSignal getType();

        /**
         * @return the entries of the page, or the error for {@link DataSetChangedSignal#Failed}
         */
        Result<List<DTO>, DSErr> getEntries();
    }

    interface DataSetObserver {
        void onDataSetChanged(DataSetChanged event);
    }

    interface ProgressCallback {
        /**
         * @param progress  from 0 to 1
         * @param processed the number of entries read so far
         */
        void onProgress(float progress, int processed);
    }

    /**
     * The data source cannot deliver its entries in pages.
     */
    class UnsupportedByDataSourceException extends Exception {
        public UnsupportedByDataSourceException(String message) {
            super(message);
        }
    }

    /**
     * Sets how many entries a page holds.
     */
    void setRequestAdditionalSize(int size) throws UnsupportedByDataSourceException;

    void setProgressCallback(ProgressCallback callback);

    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Reads the entries anew; the observers get Invalidated (or NoChanges, or Failed).
     */
    void requestRefresh();

    /**
     * Delivers the next page; the observers get Appended (or NoChanges when all are delivered).
     */
    void requestNext();

    /**
     * @return the number of entries before the first entry of the last page delivered
     */
    long getEstimatedSizeTillFirst();

    /**
     * @return the number of all entries, as far as known
     */
    long getEstimatedSizeTotal();

    /**
     * Stops delivering; no observer is told anything afterwards.
     */
    void destroy();
}
