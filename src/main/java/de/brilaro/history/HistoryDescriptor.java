package de.brilaro.history;

/**
 * Names one saved version of a document in its undo history: its number in the history, what
 * was done, and when it was saved.
 */
public class HistoryDescriptor {
    private final int mVersion;
    private final String mDescription;
    private final long mTimestamp;

    public HistoryDescriptor(int version, String description, long timestamp) {
        mVersion = version;
        mDescription = description;
        mTimestamp = timestamp;
    }

    public int getVersion() {
        return mVersion;
    }

    public String getDescription() {
        return mDescription;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    @Override
    public String toString() {
        return "version " + mVersion + ": " + mDescription;
    }
}
