/*
 * Exports through two temporary files beside the target. The workspace writes the whole archive to
 * one, the copy without media goes to the other, and only the finished result is renamed onto the
 * target. Both temporary files are deleted on success and on failure.
 */
package de.brilaro.cewe.applib.core.service.projects;

import de.brilaro.cewe.project.CWProject;
import de.brilaro.core.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.slf4j.LoggerFactory;

import std.None;
import std.Optional;
import std.Result;
import std.datasource.DSErr;

/**
 * Writes a local project into an archive that the workspace imports again as a new project
 * ({@code CWWorkspace.exportRCWX}, {@code importArchive}). Without media, the project's extra
 * images (folder {@value CWProject#EXTRA_IMAGE_FOLDER_ID}) are left out of the archive.
 */
public class ProjectJobExport extends ProjectJob {

    private final File mTarget;
    private final boolean mIncludeMedia;

    ProjectJobExport(ServiceProjects services, String localId, File target, boolean includeMedia) {
        super(services, localId);
        mTarget = target;
        mIncludeMedia = includeMedia;
    }

    private ProjectJobExport(ServiceProjects services, String id, String localId, File target, boolean includeMedia) {
        super(services, id, localId);
        mTarget = target;
        mIncludeMedia = includeMedia;
    }

    /**
     * includeMedia defaults to false when missing; the target is restored from the absolute path
     * that toJson wrote.
     */
    static Optional<ProjectJobExport> parse(ServiceProjects services, JSONObject object) {
        if (object.optString("type", "").equals(QueueJobKind.EXPORT.name())) {
            return Optional.some(new ProjectJobExport(services, object.getString("id"), object.getString("localId"),
                    new File(object.getString("target")), object.optBoolean("includeMedia", false)));
        }
        return Optional.none();
    }

    @Override
    public void process() throws ProcessingException {
        final File parent = mTarget.getAbsoluteFile().getParentFile();
        // The target's folder is created when missing; if it can't be created, the job fails.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new ProcessingException("cannot create " + parent);
        }
        // Temporary names are the target's name plus a suffix in the same folder, e.g. target
        // /x/a.cip gives /x/a.cip.tmp and /x/a.cip.tmp2, so the final rename stays within one
        // folder.
        final File whole = new File(parent, mTarget.getName() + ".tmp");
        final File withoutMedia = new File(parent, mTarget.getName() + ".tmp2");
        try {
            final Result<None, DSErr> exported = getWorkspace().exportRCWX(getProjectId(), whole);
            if (exported.hasErr()) {
                throw new ProcessingException("cannot export project " + getProjectId(), exported.getErr().asException());
            }
            File result = whole;
            if (!mIncludeMedia) {
                leaveOutMedia(whole, withoutMedia);
                result = withoutMedia;
            }
            // An existing target is deleted first, as renameTo may not replace it; a failed delete
            // or a failed rename fails the job.
            if (mTarget.exists() && !mTarget.delete() || !result.renameTo(mTarget)) {
                throw new ProcessingException("cannot move the archive to " + mTarget);
            }
        } finally {
            // Deleting a file that was renamed away or never written does nothing; after a failure
            // this removes the leftovers.
            whole.delete();
            withoutMedia.delete();
        }
        LoggerFactory.getLogger(ProjectJobExport.class).info("exported {} to {}", getProjectId(), mTarget);
    }

    /**
     * Copies the archive without the entries of the extra images.
     */
    private static void leaveOutMedia(File from, File to) throws ProcessingException {
        // The trailing slash limits the match to entries inside the folder, e.g.
        // <folder>/photo.jpg, and also drops the folder entry itself.
        final String media = CWProject.EXTRA_IMAGE_FOLDER_ID + "/";
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(from));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(to))) {
            final byte[] buf = new byte[64 * 1024];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.getName().startsWith(media)) {
                    continue;
                }
                // A fresh entry that carries only the name, so its sizes are worked out anew for
                // the output rather than copied.
                out.putNextEntry(new ZipEntry(entry.getName()));
                int n;
                // Reads the current entry until its end, where read returns -1.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            // Any read or write error fails the job, naming the output file.
            throw new ProcessingException("cannot write " + to, e);
        }
    }

    @Override
    public QueueJobKind getKind() {
        return QueueJobKind.EXPORT;
    }

    @Override
    JSONObject toJson() {
        // Holds every key that parse reads, so a restored export repeats the same target and media
        // choice.
        JSONObject object = new JSONObject();
        object.put("type", getKind().name());
        object.put("localId", getProjectId());
        object.put("target", mTarget.getAbsolutePath());
        object.put("includeMedia", mIncludeMedia);
        object.put("id", getJobId());
        return object;
    }
}
