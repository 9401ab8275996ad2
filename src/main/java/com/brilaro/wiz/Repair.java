package com.brilaro.wiz;

import com.brilaro.wiz.exception.LockException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Rebuilds a damaged repository into a new one from whatever of it is still intact. The damaged
 * repository is only read.
 */
public class Repair {

    public enum RepairMode {
        /**
         * Keeps every intact commit whose contents are all intact, with its history; each branch
         * gets its old head if that survived, else its newest surviving commit.
         */
        FULL_HISTORY_REBUILD,
        /**
         * Keeps only the newest intact commit of each branch, without history.
         */
        HEAD_ONLY
    }

    private final File mSource;
    private final File mTarget;

    public Repair(File source, File target) {
        mSource = source;
        mTarget = target;
    }

    private File object(String folder, String hash) {
        return new File(new File(new File(mSource, folder), hash.substring(0, 2)), hash.substring(2));
    }

    /**
     * The intact content of a hash in the source, or null.
     */
    private byte[] readSourceBlob(String hash) {
        try {
            byte[] content = Wiz.decodeBlob(Files.readAllBytes(object("objects", hash).toPath()));
            return Wiz.hash(content).equals(hash) ? content : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private Commit readSourceCommit(String id) {
        try {
            byte[] data = Files.readAllBytes(object("commits", id).toPath());
            return Wiz.hash(data).equals(id) ? Commit.decode(data) : null;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private String readSourceHead(String branch) {
        try {
            return new String(Files.readAllBytes(new File(new File(mSource, "refs"), branch).toPath()),
                    StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Writes the rebuilt repository into the target directory.
     *
     * @throws IOException if nothing could be saved or the target cannot be written
     */
    public void repair(Options options, RepairMode mode) throws IOException {
        Wiz target;
        try {
            target = Wiz.open(mTarget, options);
        } catch (LockException e) {
            throw new IOException(e);
        }
        try {
            // the source commits and their contents, kept only if complete
            Map<String, Commit> intact = new HashMap<>();
            Set<String> copied = new HashSet<>();
            List<String> ids = listSourceCommits();
            for (String id : ids) {
                Commit c = readSourceCommit(id);
                if (c == null) {
                    continue;
                }
                boolean complete = true;
                for (String h : c.getTree().values()) {
                    if (!copied.contains(h)) {
                        byte[] content = readSourceBlob(h);
                        if (content == null) {
                            complete = false;
                            break;
                        }
                        target.writeBlob(content);
                        copied.add(h);
                    }
                }
                if (complete) {
                    intact.put(id, c);
                }
            }
            if (intact.isEmpty()) {
                throw new IOException("no intact commit in " + mSource);
            }
            String[] branches = new File(mSource, "refs").list();
            if (branches == null || branches.length == 0) {
                branches = new String[]{"master"};
            }
            for (String branch : branches) {
                if (branch.contains(".tmp")) {
                    continue;
                }
                String head = readSourceHead(branch);
                if (head != null && !intact.containsKey(head)) {
                    head = survivingAncestor(head, intact);
                }
                if (head == null) {
                    head = newest(intact);
                }
                Commit headCommit = intact.get(head);
                String newHead;
                if (mode == RepairMode.HEAD_ONLY) {
                    newHead = target.importCommit(new Commit(new ArrayList<>(), headCommit.getTime(),
                            headCommit.getMessage(), headCommit.getTree()));
                } else {
                    newHead = importWithHistory(target, head, intact, new HashMap<>());
                }
                target.forceHead(branch, newHead);
            }
        } finally {
            target.close();
        }
    }

    private List<String> listSourceCommits() {
        List<String> out = new ArrayList<>();
        File[] dirs = new File(mSource, "commits").listFiles();
        if (dirs != null) {
            for (File d : dirs) {
                String[] names = d.list();
                if (names != null) {
                    for (String n : names) {
                        if (d.getName().length() == 2 && n.length() == 62) {
                            out.add(d.getName() + n);
                        }
                    }
                }
            }
        }
        return out;
    }

    /**
     * The newest intact commit reachable from the given commit through readable parents, or null.
     */
    private String survivingAncestor(String head, Map<String, Commit> intact) {
        ArrayDeque<String> queue = new ArrayDeque<>();
        Set<String> seen = new HashSet<>();
        queue.add(head);
        String best = null;
        long time = Long.MIN_VALUE;
        while (!queue.isEmpty()) {
            String id = queue.poll();
            if (!seen.add(id)) {
                continue;
            }
            Commit c = intact.get(id);
            if (c != null) {
                if (c.getTime() > time) {
                    time = c.getTime();
                    best = id;
                }
                continue;
            }
            c = readSourceCommit(id);
            if (c != null) {
                queue.addAll(c.getParents());
            }
        }
        return best;
    }

    private static String newest(Map<String, Commit> commits) {
        String best = null;
        long time = Long.MIN_VALUE;
        for (Map.Entry<String, Commit> e : commits.entrySet()) {
            if (e.getValue().getTime() > time) {
                time = e.getValue().getTime();
                best = e.getKey();
            }
        }
        return best;
    }

    /**
     * Imports a commit after its intact parents; lost parents are left out, which changes the ids
     * of the commits after them. Returns the id in the target.
     */
    private String importWithHistory(Wiz target, String id, Map<String, Commit> intact, Map<String, String> done)
            throws IOException {
        ArrayDeque<String> stack = new ArrayDeque<>();
        stack.push(id);
        while (!stack.isEmpty()) {
            String top = stack.peek();
            if (done.containsKey(top)) {
                stack.pop();
                continue;
            }
            Commit c = intact.get(top);
            boolean ready = true;
            for (String p : c.getParents()) {
                if (intact.containsKey(p) && !done.containsKey(p)) {
                    stack.push(p);
                    ready = false;
                }
            }
            if (ready) {
                List<String> parents = new ArrayList<>();
                for (String p : c.getParents()) {
                    if (intact.containsKey(p)) {
                        parents.add(done.get(p));
                    }
                }
                done.put(top, target.importCommit(new Commit(parents, c.getTime(), c.getMessage(), c.getTree())));
                stack.pop();
            }
        }
        return done.get(id);
    }
}
