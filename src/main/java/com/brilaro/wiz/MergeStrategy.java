package com.brilaro.wiz;

/**
 * What pull and push do when the local and the remote branch both have new commits.
 */
public enum MergeStrategy {
    /**
     * Merges both sides path by path; where both changed the same path, the incoming side wins
     * (the remote on pull, the local on push).
     */
    AUTO_MERGE_OVERWRITE,
    /** fails with a PullException or PushException instead of merging */
    FAIL
}
