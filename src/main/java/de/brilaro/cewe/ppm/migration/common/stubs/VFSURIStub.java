package de.brilaro.cewe.ppm.migration.common.stubs;

/**
 * Parses a file reference of the old virtual file system, "source://path/segments", as projects
 * of older versions stored it; the migration uses it to tell such references from others.
 */
public class VFSURIStub {

    private final String mSource;
    private final String[] mSegments;

    /**
     * @throws IllegalArgumentException when the text is no reference of the old file system
     */
    public VFSURIStub(String uri) {
        int sep = uri != null ? uri.indexOf("://") : -1;
        if (sep <= 0) {
            throw new IllegalArgumentException("no VFS uri: " + uri);
        }
        mSource = uri.substring(0, sep);
        if (!mSource.matches("[A-Za-z0-9._-]+")) {
            throw new IllegalArgumentException("invalid VFS source in " + uri);
        }
        String path = uri.substring(sep + 3);
        mSegments = path.isEmpty() ? new String[0] : path.split("/", -1);
    }

    public String getSource() {
        return mSource;
    }

    public String[] getSegments() {
        return mSegments.clone();
    }
}
