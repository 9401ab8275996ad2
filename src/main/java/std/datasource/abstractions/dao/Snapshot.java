package std.datasource.abstractions.dao;

/**
 * A saved state of a data source that it can be reset to, e.g. a commit of a versioned project.
 */
public final class Snapshot {

    public enum SnapshotKind {
        /**
         * A state that has been given a name.
         */
        Tag
    }

    private final String mId;
    private final String mName;
    private final String mMessage;
    private final long mTimestamp;
    private final SnapshotKind mKind;

    private Snapshot(String id, String name, String message, long timestamp, SnapshotKind kind) {
        mId = id;
        mName = name;
        mMessage = message;
        mTimestamp = timestamp;
        mKind = kind;
    }

    /**
     * @param timestamp time of the state, in ms since 1970
     */
    public static Snapshot create(String id, String name, String message, long timestamp, SnapshotKind kind) {
        return new Snapshot(id, name, message, timestamp, kind);
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getMessage() {
        return mMessage;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public SnapshotKind getKind() {
        return mKind;
    }

    @Override
    public String toString() {
        return "Snapshot(" + mKind + " " + mId + " '" + mName + "' " + mTimestamp + ")";
    }
}
