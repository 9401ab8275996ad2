/*
 * Holds a snapshot of a project's size on disk: how many files, how many bytes in all, and the
 * folder they were counted in. The values are fixed at construction and only read back.
 */
package de.brilaro.projectmanager;

import java.io.File;

/**
 * The size of a project on disk.
 */
public class ProjectStats {
    private final int mFileCount;
    private final long mBytes;
    private final File mDirectory;

    public ProjectStats(int fileCount, long bytes, File directory) {
        mFileCount = fileCount;
        mBytes = bytes;
        mDirectory = directory;
    }

    public int getFileCount() {
        return mFileCount;
    }

    public long getBytes() {
        return mBytes;
    }

    public File getDirectory() {
        return mDirectory;
    }

    @Override
    public String toString() {
        // For logs; a null directory prints as "null".
        return "ProjectStats{" + mFileCount + " files, " + mBytes + " bytes, " + mDirectory + "}";
    }
}
