package de.brilaro.cewe.resources.dlp;

import de.brilaro.cewe.resources.internal.ConnectionPool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * The downloadable content: what the content server offers beyond the app, such as the fonts of
 * designs. Content is read from the content server's data source in the pool and kept in a cache
 * folder, so each file is downloaded once. The resource database names the file that stands for
 * each font (table font; one font may stand in for another).
 */
public class DLCManager {

    /**
     * Content that can't be had.
     */
    public static class DLCManagerException extends Exception {
        public DLCManagerException(String message) {
            super(message);
        }

        public DLCManagerException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private final DataSourcePool mPool;
    private final String mSourceId;
    private final ConnectionPool mDatabase;
    private final File mCache;
    /** One lock per font, so a font is downloaded by one task at a time. */
    private final Map<String, Object> mFontLocks = new HashMap<>();

    /**
     * @param pool        the data sources, among them the content server's
     * @param sourceId    the id of the content server's data source
     * @param database    the resource database
     * @param cacheFolder where downloaded content is kept
     */
    public DLCManager(DataSourcePool pool, String sourceId, ConnectionPool database, File cacheFolder) {
        mPool = pool;
        mSourceId = sourceId;
        mDatabase = database;
        mCache = cacheFolder;
    }

    /**
     * @return the name under which the content server offers the font, which may be another font
     * standing in for it; ResourceNotFound if the font is unknown
     */
    public Result<String, DSErr> getFontNameForDownload(String font) {
        try (Connection con = mDatabase.getConnection();
             PreparedStatement st = con.prepareStatement("SELECT download_name FROM font WHERE name = ?")) {
            st.setString(1, font);
            try (ResultSet rs = st.executeQuery()) {
                if (rs.next()) {
                    return Result.ok(rs.getString(1));
                }
            }
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "unknown font: " + font));
        } catch (SQLException e) {
            return Result.err(DSErr.auto(e));
        }
    }

    /**
     * Makes the font available: downloads its file (fonts/&lt;download name&gt;.ttf on the content
     * server) into the cache unless it is there. Tasks for the same font run one after another,
     * so the file is downloaded once; after a failure the next call tries again.
     *
     * @return the task that gives the font file
     */
    public Task<File> ensureFont(String font) {
        final Object lock;
        synchronized (mFontLocks) {
            lock = mFontLocks.computeIfAbsent(font, k -> new Object());
        }
        return Task.create(Exec.inBackground(), () -> {
            synchronized (lock) {
                return downloadFont(font);
            }
        });
    }

    private Result<File, DSErr> downloadFont(String font) {
        Result<String, DSErr> name = getFontNameForDownload(font);
        if (name.hasErr()) {
            return Result.err(name.getErr());
        }
        File target = new File(new File(mCache, "fonts"), name.get() + ".ttf");
        if (target.isFile()) {
            return Result.ok(target);
        }
        File dir = target.getParentFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return Result.err(DSErr.auto(new IOException("can't create " + dir)));
        }
        File tmp = new File(dir, target.getName() + ".tmp");
        Result<File, DSErr> copied = DS.read(mPool, Id.create(mSourceId, "fonts", target.getName()), (InputStream in) -> {
            try (OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[32 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            return Result.ok(tmp);
        });
        if (copied.hasErr()) {
            tmp.delete();
            return Result.err(copied.getErr());
        }
        if (!tmp.renameTo(target)) {
            tmp.delete();
            return Result.err(DSErr.auto(new IOException("can't move " + tmp + " to " + target)));
        }
        return Result.ok(target);
    }
}
