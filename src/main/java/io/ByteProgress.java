package io;

/**
 * The progress of a transfer in bytes: how many are done of how many in total (-1 when unknown).
 */
public class ByteProgress {
    private final long mDone;
    private final long mTotal;

    public ByteProgress(long done, long total) {
        mDone = done;
        mTotal = total;
    }

    public long getDone() {
        return mDone;
    }

    public long getTotal() {
        return mTotal;
    }

    /**
     * The fraction done, 0 to 1; 0 while the total is unknown or 0.
     */
    public Float getProgress() {
        if (mTotal <= 0) {
            return 0f;
        }
        return Math.min(1f, mDone / (float) mTotal);
    }
}
