package com.brilaro.wiz;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A state of a branch: the content hash of every path, the parent commit(s), time and message.
 * Its id is the SHA-256 of its encoded form, so equal commits have equal ids.
 * <p>
 * Encoded as UTF-8 lines: "parent ID" per parent, "time MILLIS", "message TEXT", "tree", then one
 * "HASH PATH" line per path, sorted by path; message and paths URL-encoded.
 */
public final class Commit {
    private final List<String> mParents;
    private final long mTime;
    private final String mMessage;
    private final TreeMap<String, String> mTree;

    public Commit(List<String> parents, long time, String message, Map<String, String> tree) {
        mParents = Collections.unmodifiableList(new ArrayList<>(parents));
        mTime = time;
        mMessage = message == null ? "" : message;
        mTree = new TreeMap<>(tree);
    }

    /**
     * The parent commits: none for the first commit, two for a merge (local first).
     */
    public List<String> getParents() {
        return mParents;
    }

    public long getTime() {
        return mTime;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Path to content hash; read-only.
     */
    public Map<String, String> getTree() {
        return Collections.unmodifiableMap(mTree);
    }

    public byte[] encode() {
        StringBuilder sb = new StringBuilder();
        for (String p : mParents) {
            sb.append("parent ").append(p).append('\n');
        }
        sb.append("time ").append(mTime).append('\n');
        sb.append("message ").append(enc(mMessage)).append('\n');
        sb.append("tree\n");
        for (Map.Entry<String, String> e : mTree.entrySet()) {
            sb.append(e.getValue()).append(' ').append(enc(e.getKey())).append('\n');
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    public String getId() {
        return Wiz.hash(encode());
    }

    /**
     * Parses the encoded form; IOException if it is malformed.
     */
    public static Commit decode(byte[] data) throws IOException {
        String[] lines = new String(data, StandardCharsets.UTF_8).split("\n");
        List<String> parents = new ArrayList<>();
        long time = 0;
        String message = "";
        Map<String, String> tree = new TreeMap<>();
        boolean inTree = false;
        try {
            for (String line : lines) {
                if (line.isEmpty()) {
                    continue;
                }
                if (inTree) {
                    int sp = line.indexOf(' ');
                    if (sp != 64) {
                        throw new IOException("malformed tree line: " + line);
                    }
                    tree.put(dec(line.substring(sp + 1)), line.substring(0, sp));
                } else if (line.startsWith("parent ")) {
                    parents.add(line.substring(7));
                } else if (line.startsWith("time ")) {
                    time = Long.parseLong(line.substring(5));
                } else if (line.startsWith("message ")) {
                    message = dec(line.substring(8));
                } else if (line.equals("tree")) {
                    inTree = true;
                } else {
                    throw new IOException("malformed commit line: " + line);
                }
            }
        } catch (IllegalArgumentException e) {
            throw new IOException("malformed commit", e);
        }
        if (!inTree) {
            throw new IOException("commit without tree");
        }
        return new Commit(parents, time, message, tree);
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
