package de.brilaro.cewe.applib.core.ui.task.developercfg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.slf4j.LoggerFactory;

import de.brilaro.android.core.app2.service.ServiceAndroidCrashUI;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.ui.UIController;

import std.services.Services;
import std.services.services.ServiceCrashDataCollector;

/**
 * Tools for the support: they hand the data of a user's project to the service through the
 * crash reports, so that a project that can't be opened any more can be looked at.
 */
public final class ManagementTools {

    private final UIController<?> mController;

    public ManagementTools(UIController<?> controller) {
        mController = controller;
    }

    /**
     * Packs the folder of the local project, read file by file as it lies in the workspace (so a
     * damaged project is packed too), into a zip that goes with a new crash incident, and submits
     * the incidents silently. It runs as soon as the project and crash services run.
     *
     * @throws UncheckedIOException if the project has no folder or it can't be packed; the
     *                              incident is then dropped
     */
    public void prepareProjectDirsZipForCrashReport(String localProjectId) {
        Services.runOnce(mController, ServiceProjects.class, ServiceCrashDataCollector.class, (projects, collector) -> {
            final File folder = projects.getWorkspace().getProjectFolder(localProjectId);
            final RuntimeException reason = new RuntimeException("the customer submits the project " + localProjectId);
            final ServiceCrashDataCollector.CrashIncident incident = collector.notifyCrash(Thread.currentThread(), reason);
            try {
                if (!folder.isDirectory()) {
                    throw new FileNotFoundException("no folder of the project " + localProjectId + ": " + folder);
                }
                collector.attachFile(incident, "project-" + localProjectId + ".zip", out -> zip(folder, out));
            } catch (IOException e) {
                collector.deleteCrash(incident.getId());
                throw new UncheckedIOException(e);
            }
            LoggerFactory.getLogger(ManagementTools.class).info("packed the project {} for the crash report", localProjectId);
            Services.runOnce(mController, ServiceAndroidCrashUI.class, ui -> ui.submitSilently(Thread.currentThread(), reason));
            return null;
        });
    }

    /**
     * Writes every file below the folder into the zip, by its path relative to the folder.
     */
    private static void zip(File folder, OutputStream out) throws IOException {
        final ZipOutputStream zip = new ZipOutputStream(out);
        addEntries(zip, folder, "");
        zip.finish();
    }

    private static void addEntries(ZipOutputStream zip, File dir, String prefix) throws IOException {
        final File[] children = dir.listFiles();
        if (children == null) {
            throw new IOException("can't list " + dir);
        }
        final byte[] buffer = new byte[64 * 1024];
        for (File child : children) {
            if (child.isDirectory()) {
                addEntries(zip, child, prefix + child.getName() + "/");
                continue;
            }
            zip.putNextEntry(new ZipEntry(prefix + child.getName()));
            try (InputStream in = new FileInputStream(child)) {
                int n;
                while ((n = in.read(buffer)) > 0) {
                    zip.write(buffer, 0, n);
                }
            }
            zip.closeEntry();
        }
    }
}
