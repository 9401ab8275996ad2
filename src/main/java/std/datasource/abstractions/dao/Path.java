package std.datasource.abstractions.dao;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import std.Optional;

/**
 * A location inside a data source: a list of names, from the root down. The root is the path
 * with no segment. Its text form is the names joined by '/', e.g. "a/b/c"; the root is "".
 */
public final class Path implements Comparable<Path> {

    private static final Path ROOT = new Path(new String[0]);

    private final String[] mSegments;

    private Path(String[] segments) {
        mSegments = segments;
    }

    /**
     * @param segments the names; none gives the root
     * @throws IllegalArgumentException if a name is null or empty or holds '/'
     */
    public static Path create(String... segments) {
        for (String s : segments) {
            if (s == null || s.isEmpty() || s.indexOf('/') >= 0) {
                throw new IllegalArgumentException("invalid path segment: '" + s + "' in " + Arrays.toString(segments));
            }
        }
        return new Path(segments.clone());
    }

    public static Path getRoot() {
        return ROOT;
    }

    /**
     * Parses the text form; empty names (leading, trailing or double slashes) are skipped.
     *
     * @return the path, none for null
     */
    public static Optional<Path> parse(String path) {
        if (path == null) {
            return Optional.none();
        }
        final List<String> segs = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                segs.add(s);
            }
        }
        return Optional.some(new Path(segs.toArray(new String[0])));
    }

    /**
     * @return the path of the names of the file and its parents, e.g. /a/b gives a/b
     */
    public static Path fromFile(File file) {
        final List<String> segs = new ArrayList<>();
        for (File f = file.getAbsoluteFile(); f != null; f = f.getParentFile()) {
            if (!f.getName().isEmpty()) {
                segs.add(0, f.getName());
            }
        }
        return new Path(segs.toArray(new String[0]));
    }

    /**
     * @return sub appended to root
     */
    public static Path merge(Path root, Path sub) {
        final String[] segs = Arrays.copyOf(root.mSegments, root.mSegments.length + sub.mSegments.length);
        System.arraycopy(sub.mSegments, 0, segs, root.mSegments.length, sub.mSegments.length);
        return new Path(segs);
    }

    /**
     * @return the child of the parent with the given name
     */
    public static Path createChild(Path parent, String name) {
        return merge(parent, create(name));
    }

    public int getSegmentCount() {
        return mSegments.length;
    }

    public String getSegment(int index) {
        return mSegments[index];
    }

    /**
     * @return the last name, "" for the root
     */
    public String getName() {
        return mSegments.length == 0 ? "" : mSegments[mSegments.length - 1];
    }

    public boolean isRoot() {
        return mSegments.length == 0;
    }

    /**
     * @return the path without its last name, none for the root
     */
    public Optional<Path> getParent() {
        if (mSegments.length == 0) {
            return Optional.none();
        }
        return Optional.some(new Path(Arrays.copyOf(mSegments, mSegments.length - 1)));
    }

    public boolean startsWith(Path prefix) {
        if (prefix.mSegments.length > mSegments.length) {
            return false;
        }
        for (int i = 0; i < prefix.mSegments.length; i++) {
            if (!prefix.mSegments[i].equals(mSegments[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return this path seen from root, e.g. a/b/c relative to a is b/c
     * @throws IllegalArgumentException if this path is not inside root
     */
    public Path relativeTo(Path root) {
        if (!startsWith(root)) {
            throw new IllegalArgumentException(this + " is not inside " + root);
        }
        return new Path(Arrays.copyOfRange(mSegments, root.mSegments.length, mSegments.length));
    }

    /**
     * @return the id of this path in the given data source
     */
    public Id toId(String dataSourceId) {
        return Id.create(dataSourceId, this);
    }

    /**
     * @return the file of this path below the given directory
     */
    public File toFile(File root) {
        File f = root;
        for (String s : mSegments) {
            f = new File(f, s);
        }
        return f;
    }

    static Path ofSegments(String[] segments) {
        return new Path(segments.clone());
    }

    String[] segments() {
        return mSegments;
    }

    @Override
    public int compareTo(Path o) {
        final int n = Math.min(mSegments.length, o.mSegments.length);
        for (int i = 0; i < n; i++) {
            final int c = mSegments[i].compareTo(o.mSegments[i]);
            if (c != 0) {
                return c;
            }
        }
        return mSegments.length - o.mSegments.length;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Path && Arrays.equals(mSegments, ((Path) o).mSegments);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mSegments);
    }

    @Override
    public String toString() {
        return String.join("/", mSegments);
    }
}
