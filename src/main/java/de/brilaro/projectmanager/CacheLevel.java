package de.brilaro.projectmanager;

/**
 * Which cached indices to drop.
 */
public enum CacheLevel {
    /** the indices held in memory (they are read again from disk) */
    MEMORY,
    /** also the indices kept on disk */
    ONDISK
}
