package com.brilaro.wiz.remote;

import java.util.Collections;
import java.util.List;

/**
 * How a local branch compares to the same branch of a remote repository.
 */
public class RemoteStatus {
    private final String mBranch;
    private final String mLocalHead;
    private final List<String> mLocalOnlyCommits;
    private final String mRemoteHead;
    private final List<String> mRemoteOnlyCommits;
    private final List<String> mLocallyChangedPaths;
    private final List<String> mRemotelyChangedPaths;

    /**
     * @param localHead            the local head commit, or null
     * @param localOnlyCommits     commits the remote lacks
     * @param remoteHead           the remote head commit, or null
     * @param remoteOnlyCommits    commits the local branch lacks
     * @param locallyChangedPaths  paths changed locally since the common commit
     * @param remotelyChangedPaths paths changed remotely since the common commit
     */
    public RemoteStatus(String branch, String localHead, List<String> localOnlyCommits, String remoteHead,
                        List<String> remoteOnlyCommits, List<String> locallyChangedPaths,
                        List<String> remotelyChangedPaths) {
        mBranch = branch;
        mLocalHead = localHead;
        mLocalOnlyCommits = Collections.unmodifiableList(localOnlyCommits);
        mRemoteHead = remoteHead;
        mRemoteOnlyCommits = Collections.unmodifiableList(remoteOnlyCommits);
        mLocallyChangedPaths = Collections.unmodifiableList(locallyChangedPaths);
        mRemotelyChangedPaths = Collections.unmodifiableList(remotelyChangedPaths);
    }

    public String getBranch() {
        return mBranch;
    }

    public String getLocalHead() {
        return mLocalHead;
    }

    public List<String> getLocalOnlyCommits() {
        return mLocalOnlyCommits;
    }

    public String getRemoteHead() {
        return mRemoteHead;
    }

    public List<String> getRemoteOnlyCommits() {
        return mRemoteOnlyCommits;
    }

    public List<String> getLocallyChangedPaths() {
        return mLocallyChangedPaths;
    }

    public List<String> getRemotelyChangedPaths() {
        return mRemotelyChangedPaths;
    }

    /**
     * True if both sides point at the same commit.
     */
    public boolean isInSync() {
        return mLocalHead == null ? mRemoteHead == null : mLocalHead.equals(mRemoteHead);
    }

    @Override
    public String toString() {
        return "RemoteStatus{" + mBranch + ": local " + mLocalHead + " +" + mLocalOnlyCommits.size()
                + ", remote " + mRemoteHead + " +" + mRemoteOnlyCommits.size() + "}";
    }
}
