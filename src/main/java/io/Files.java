package io;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers.
 */
public final class Files {

    private Files() {
    }

    /**
     * A directory could not be created or a file not be removed.
     */
    public static class AccessDeniedException extends IOException {
        public AccessDeniedException(String message) {
            super(message);
        }
    }

    /**
     * Creates the directory and its parents if they don't exist.
     */
    public static void mkdirs(File dir) throws AccessDeniedException {
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new AccessDeniedException("can't create directory " + dir);
        }
    }

    /**
     * Deletes the file, or the directory with everything in it; a missing file is no error.
     */
    public static void delete(File file) throws IOException {
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        if (!file.delete() && file.exists()) {
            throw new AccessDeniedException("can't delete " + file);
        }
    }

    /**
     * Every file and directory below dir, depth first (a directory before its contents); empty for
     * a plain file or a missing directory.
     */
    public static List<File> listRecursive(File dir) {
        List<File> out = new ArrayList<>();
        collect(dir, out);
        return out;
    }

    private static void collect(File dir, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File c : children) {
            out.add(c);
            if (c.isDirectory()) {
                collect(c, out);
            }
        }
    }
}
