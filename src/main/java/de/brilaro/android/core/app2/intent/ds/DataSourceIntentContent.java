package de.brilaro.android.core.app2.intent.ds;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import de.brilaro.core.lang.Pair;

import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.TaskWithProgress;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Id;
import std.datasource.implementations.VFSSubId;
import std.datasource.implementations.VFSUnix;

/**
 * The files other apps shared with this one ("intent-content"): shared content is copied into a
 * folder, from where it is offered like any local file.
 */
@SuppressWarnings("deprecation")
public class DataSourceIntentContent extends VFSSubId {

    public static final String ID = "intent-content";

    private final Context mContext;
    private final File mRoot;

    /**
     * Keeps the shared files in the folder "intent-content" of the app's files.
     */
    public DataSourceIntentContent(Context context) {
        this(context, new File(context.getFilesDir(), ID));
    }

    public DataSourceIntentContent(Context context, File root) {
        super(ID, new VFSUnix(), VFSUnix.createFromFile(new VFSUnix().getId(), root));
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mRoot = root;
    }

    /**
     * Copies the content of the URIs into the folder; a file of the same name gets a number
     * appended. A URI that cannot be read is skipped and published as progress.
     *
     * @param rootDir the folder to copy into; none for the folder of this data source
     * @return the count of copied files and the ids (of the local file system) of the copies
     */
    public TaskWithProgress<Pair<Integer, List<Id>>, DSErr> addContent(List<Uri> uris, Optional<File> rootDir) {
        final File dir = rootDir.isPresent() ? rootDir.get() : mRoot;
        return TaskWithProgress.create(Exec.inBackground(), DSErr.class, context -> {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return Result.err(DSErr.auto(new IOException("cannot create " + dir)));
            }
            final List<Id> ids = new ArrayList<>();
            for (Uri uri : uris) {
                if (context.isInterrupted()) {
                    break;
                }
                try {
                    final File file = copy(uri, dir);
                    ids.add(VFSUnix.createFromFile(new VFSUnix().getId(), file));
                } catch (IOException | SecurityException e) {
                    context.publishProgress(DSErr.auto(e));
                }
            }
            return Result.ok(new Pair<>(ids.size(), ids));
        });
    }

    private File copy(Uri uri, File dir) throws IOException {
        final ContentResolver cr = mContext.getContentResolver();
        final File target = uniqueFile(dir, displayName(cr, uri));
        try (InputStream in = cr.openInputStream(uri); OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                throw new IOException("no content at " + uri);
            }
            final byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException | RuntimeException e) {
            target.delete();
            throw e;
        }
        return target;
    }

    private static String displayName(ContentResolver cr, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor c = cr.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (c != null && c.moveToFirst() && c.getString(0) != null) {
                    final String name = new File(c.getString(0)).getName();
                    if (!name.isEmpty() && !name.equals("..")) {
                        return name;
                    }
                }
            } catch (RuntimeException ignored) {
                // the name is taken from the URI then
            }
        }
        final String last = uri.getLastPathSegment();
        return last != null && !last.isEmpty() ? new File(last).getName() : "shared";
    }

    private static File uniqueFile(File dir, String name) {
        File file = new File(dir, name);
        final int dot = name.lastIndexOf('.');
        final String base = dot > 0 ? name.substring(0, dot) : name;
        final String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "-" + i + ext);
        }
        return file;
    }
}
