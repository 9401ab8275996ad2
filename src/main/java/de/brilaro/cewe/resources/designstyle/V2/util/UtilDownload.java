package de.brilaro.cewe.resources.designstyle.V2.util;

import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.dlp.DLCManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Task;

/**
 * Downloads what a design style needs before a book is made with it: the fonts of its text rules.
 * Its production backgrounds are resource files (cw:backgrounds/NAME) that the app holds.
 */
public final class UtilDownload {

    /** The kind of a dependency, as the error callback names it. */
    public static final String TYPE_FONT = "font";

    /**
     * Told of each dependency that can't be downloaded.
     */
    public interface ErrorCallback {
        /**
         * @param resourceType {@link #TYPE_FONT}
         * @param identifier   the font
         * @param t            why it failed
         */
        void onError(String resourceType, String identifier, Throwable t);
    }

    private UtilDownload() {
    }

    /**
     * Downloads the dependencies that the cache lacks; a failure is thrown.
     *
     * @see #downloadStyleDependencies(DLCManager, DesignStyleV2, int, boolean, ErrorCallback)
     */
    public static void downloadStyleDependencies(DLCManager dlcManager, DesignStyleV2 style, int parallel)
            throws DLCManager.DLCManagerException, InterruptedException {
        downloadStyleDependencies(dlcManager, style, parallel, false, null);
    }

    /**
     * Downloads the style's fonts, at most parallel at a time.
     *
     * @param force    download each again even if the cache has it, e.g. to test the content server
     * @param callback told of each failure, after which the others are still downloaded; if null,
     *                 the first failure is thrown once all downloads ended
     * @throws DLCManager.DLCManagerException without a callback, if a dependency can't be had
     */
    public static void downloadStyleDependencies(DLCManager dlcManager, DesignStyleV2 style, int parallel, boolean force,
                                                 ErrorCallback callback) throws DLCManager.DLCManagerException, InterruptedException {
        final List<String> jobs = new ArrayList<>(style.gatherRequiredFonts());
        DLCManager.DLCManagerException first = null;
        final int step = Math.max(1, parallel);
        for (int i = 0; i < jobs.size(); i += step) {
            List<Task<File>> running = new ArrayList<>();
            List<String> started = jobs.subList(i, Math.min(jobs.size(), i + step));
            for (String font : started) {
                running.add(dlcManager.ensureFont(font, force));
            }
            for (int j = 0; j < running.size(); j++) {
                if (Thread.currentThread().isInterrupted()) {
                    for (Task<File> t : running) {
                        t.interrupt();
                    }
                    throw new InterruptedException();
                }
                Result<File, AsyncErr> res = running.get(j).await();
                if (res.hasErr()) {
                    Throwable cause = res.getErr().asException();
                    if (callback != null) {
                        callback.onError(TYPE_FONT, started.get(j), cause);
                    } else if (first == null) {
                        first = new DLCManager.DLCManagerException("can't download font " + started.get(j)
                                + " of design style " + style.getDesignElementId(), cause);
                    }
                }
            }
        }
        if (first != null) {
            throw first;
        }
    }
}
