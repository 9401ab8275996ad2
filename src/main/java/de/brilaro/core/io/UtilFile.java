package de.brilaro.core.io;

import java.io.File;
import java.io.InputStream;

/**
 * File helpers.
 */
public final class UtilFile {

    private UtilFile() {
    }

    /**
     * Deletes the file or the directory with its contents as far as possible; returns whether
     * nothing is left.
     */
    public static boolean deleteRecursive(File file) {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File c : children) {
                deleteRecursive(c);
            }
        }
        return file.delete() || !file.exists();
    }

    /**
     * Deletes the file; a missing file is no error, one that stays is an IOException.
     */
    public static void delete(File file) throws java.io.IOException {
        if (!file.delete() && file.exists()) {
            throw new IOException("can't delete " + file);
        }
    }

    /**
     * Copies the stream into the file; the stream is not closed.
     */
    public static long transfer(InputStream in, File file) throws java.io.IOException {
        return UtilIO.transfer(in, file);
    }

    /**
     * Renames the file, replacing the target; an IOException when the target does not hold the
     * file afterwards.
     */
    public static void verifiedRename(File from, File to) throws java.io.IOException {
        if (to.exists() && !to.equals(from)) {
            delete(to);
        }
        if (!from.renameTo(to) || !to.exists()) {
            throw new IOException("can't rename " + from + " to " + to);
        }
    }
}
