package std.datasource.abstractions.dao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import std.Optional;

/**
 * The id of a resource: the id of its data source and a list of segments. How the segments name
 * the resource is up to the data source; for file-like sources they are the names of its path.
 * Its JSON form (see {@link #toJson()}) is an array of strings, the data source id first:
 * ["local-fs","a","b"].
 */
public final class Id implements Comparable<Id>, Serializable {

    private static final long serialVersionUID = 1L;

    private final String mDataSourceId;
    private final String[] mSegments;

    private Id(String dataSourceId, String[] segments) {
        if (dataSourceId == null) {
            throw new IllegalArgumentException("contract violation - data source id must not be null");
        }
        for (String s : segments) {
            if (s == null) {
                throw new IllegalArgumentException("contract violation - segment must not be null: " + Arrays.toString(segments));
            }
        }
        mDataSourceId = dataSourceId;
        mSegments = segments;
    }

    public static Id create(String dataSourceId, String... segments) {
        return new Id(dataSourceId, segments.clone());
    }

    public static Id create(String dataSourceId, Path path) {
        return new Id(dataSourceId, path.segments().clone());
    }

    /**
     * @return the id without segments, the root of the data source
     */
    public static Id createEmpty(String dataSourceId) {
        return new Id(dataSourceId, new String[0]);
    }

    /**
     * @return sub appended to root, in the given data source
     */
    public static Id merge(String dataSourceId, Id root, Id sub) {
        final String[] segs = Arrays.copyOf(root.mSegments, root.mSegments.length + sub.mSegments.length);
        System.arraycopy(sub.mSegments, 0, segs, root.mSegments.length, sub.mSegments.length);
        return new Id(dataSourceId, segs);
    }

    /**
     * Parses the JSON form.
     *
     * @return the id, or none if the text is not an id
     */
    public static Optional<Id> parse(String json) {
        if (json == null) {
            return Optional.none();
        }
        final String s = json.trim();
        if (s.length() < 2 || s.charAt(0) != '[' || s.charAt(s.length() - 1) != ']') {
            return Optional.none();
        }
        final List<String> parts = new ArrayList<>();
        int i = 1;
        final int end = s.length() - 1;
        while (true) {
            while (i < end && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            if (i == end) {
                break;
            }
            if (s.charAt(i) != '"') {
                return Optional.none();
            }
            final StringBuilder sb = new StringBuilder();
            i++;
            while (i < end && s.charAt(i) != '"') {
                char c = s.charAt(i);
                if (c == '\\') {
                    if (i + 1 >= end) {
                        return Optional.none();
                    }
                    c = s.charAt(++i);
                    if (c == 'u') {
                        if (i + 4 >= end) {
                            return Optional.none();
                        }
                        try {
                            c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                        } catch (NumberFormatException e) {
                            return Optional.none();
                        }
                        i += 4;
                    } else if (c == 'n') {
                        c = '\n';
                    } else if (c == 't') {
                        c = '\t';
                    } else if (c == 'r') {
                        c = '\r';
                    } else if (c == 'b') {
                        c = '\b';
                    } else if (c == 'f') {
                        c = '\f';
                    }
                }
                sb.append(c);
                i++;
            }
            if (i >= end) {
                return Optional.none();
            }
            parts.add(sb.toString());
            i++;
            while (i < end && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            if (i < end) {
                if (s.charAt(i) != ',') {
                    return Optional.none();
                }
                i++;
            }
        }
        if (parts.isEmpty()) {
            return Optional.none();
        }
        return Optional.some(new Id(parts.get(0), parts.subList(1, parts.size()).toArray(new String[0])));
    }

    /**
     * @return the JSON form, which {@link #parse(String)} reads back
     */
    public String toJson() {
        final StringBuilder sb = new StringBuilder("[");
        quote(sb, mDataSourceId);
        for (String s : mSegments) {
            sb.append(',');
            quote(sb, s);
        }
        return sb.append(']').toString();
    }

    private static void quote(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }

    public String getDataSourceId() {
        return mDataSourceId;
    }

    public int getSegmentCount() {
        return mSegments.length;
    }

    public String getSegment(int index) {
        return mSegments[index];
    }

    /**
     * @return the last segment, "" for an empty id
     */
    public String getLastSegment() {
        return mSegments.length == 0 ? "" : mSegments[mSegments.length - 1];
    }

    public boolean isEmpty() {
        return mSegments.length == 0;
    }

    /**
     * @return the id without its last segment, none for an empty id
     */
    public Optional<Id> getStructuralParent() {
        if (mSegments.length == 0) {
            return Optional.none();
        }
        return Optional.some(new Id(mDataSourceId, Arrays.copyOf(mSegments, mSegments.length - 1)));
    }

    /**
     * @return true if the other id is of the same data source and its segments begin this id
     */
    public boolean startsWith(Id prefix) {
        if (!mDataSourceId.equals(prefix.mDataSourceId) || prefix.mSegments.length > mSegments.length) {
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
     * @return the segments after those of root, in the given data source
     * @throws IllegalArgumentException if the segments of root do not begin this id
     */
    public Id relativeTo(String dataSourceId, Id root) {
        for (int i = 0; i < root.mSegments.length; i++) {
            if (i >= mSegments.length || !root.mSegments[i].equals(mSegments[i])) {
                throw new IllegalArgumentException(this + " is not inside " + root);
            }
        }
        return new Id(dataSourceId, Arrays.copyOfRange(mSegments, root.mSegments.length, mSegments.length));
    }

    /**
     * @return the segments as a path
     */
    public Path toPath() {
        return Path.ofSegments(mSegments);
    }

    /**
     * @return a readable form for logs: dsId:/seg/seg
     */
    public String toDebug() {
        return mDataSourceId + ":/" + String.join("/", mSegments);
    }

    @Override
    public int compareTo(Id o) {
        int c = mDataSourceId.compareTo(o.mDataSourceId);
        if (c != 0) {
            return c;
        }
        final int n = Math.min(mSegments.length, o.mSegments.length);
        for (int i = 0; i < n; i++) {
            c = mSegments[i].compareTo(o.mSegments[i]);
            if (c != 0) {
                return c;
            }
        }
        return mSegments.length - o.mSegments.length;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Id)) {
            return false;
        }
        final Id other = (Id) o;
        return mDataSourceId.equals(other.mDataSourceId) && Arrays.equals(mSegments, other.mSegments);
    }

    @Override
    public int hashCode() {
        return 31 * mDataSourceId.hashCode() + Arrays.hashCode(mSegments);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
