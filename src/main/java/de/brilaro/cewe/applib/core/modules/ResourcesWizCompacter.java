package de.brilaro.cewe.applib.core.modules;

import com.brilaro.wiz.Commit;
import com.brilaro.wiz.Wiz;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

/**
 * Frees the room that the resources repository wastes: contents that no commit of any branch
 * refers to (left over, e.g., from downloads that were cut off) are deleted. Contents younger than
 * a grace time are kept, as a running download may not have committed them yet.
 */
public final class ResourcesWizCompacter {

    /** Contents younger than this are never deleted. */
    public static final long GRACE_MILLIS = 60 * 60 * 1000L;

    /**
     * Offered as a service of the application once the compacting is over (done or failed), so
     * that the start can go on.
     */
    public static final class ResourcesWizCompactingDone {
        private final int mDeleted;

        public ResourcesWizCompactingDone(int deleted) {
            mDeleted = deleted;
        }

        /** @return how many contents were deleted */
        public int getDeleted() {
            return mDeleted;
        }
    }

    private ResourcesWizCompacter() {
    }

    /**
     * Deletes every content of the repository that no commit reachable from a branch refers to
     * and that is older than the grace time.
     *
     * @return how many contents were deleted
     */
    public static int compact(Wiz wiz, long graceMillis) throws IOException {
        final Set<String> referenced = new HashSet<>();
        final Set<String> seenCommits = new HashSet<>();
        final Deque<String> commits = new ArrayDeque<>();
        for (String branch : wiz.getBranches()) {
            final String head = wiz.getHead(branch);
            if (head != null) {
                commits.push(head);
            }
        }
        while (!commits.isEmpty()) {
            final String id = commits.pop();
            if (!seenCommits.add(id) || !wiz.hasCommit(id)) {
                continue;
            }
            final Commit commit = wiz.readCommit(id);
            referenced.addAll(commit.getTree().values());
            for (String parent : commit.getParents()) {
                commits.push(parent);
            }
        }

        final long oldest = System.currentTimeMillis() - graceMillis;
        int deleted = 0;
        final File[] folders = new File(wiz.getDirectory(), "objects").listFiles();
        if (folders == null) {
            return 0;
        }
        for (File folder : folders) {
            final File[] objects = folder.listFiles();
            if (!folder.isDirectory() || objects == null) {
                continue;
            }
            for (File object : objects) {
                final String hash = folder.getName() + object.getName();
                if (object.isFile() && !referenced.contains(hash) && object.lastModified() < oldest
                        && object.delete()) {
                    deleted++;
                }
            }
        }
        return deleted;
    }
}
