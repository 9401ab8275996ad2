package std.datasource;

import java.io.File;

import std.None;
import std.Result;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.implementations.VFSSubPath;
import std.datasource.implementations.VFSUnix;

/**
 * The virtual file systems of the app: the local file system and the cache.
 */
@SuppressWarnings("deprecation")
public final class VFS {

    private VFS() {
    }

    private static final class Holder {
        static final VFSUnix DEFAULT = new VFSUnix();
        static final DataSource CACHE = createCache();

        private static DataSource createCache() {
            // java.io.tmpdir is the app's cache directory on Android
            final File dir = new File(System.getProperty("java.io.tmpdir"), "vfs-cache");
            dir.mkdirs();
            return new VFSSubPath("cache", DEFAULT, Path.fromFile(dir));
        }
    }

    /**
     * @return the local file system; the segments of its ids are absolute paths
     */
    public static DataSource getDefault() {
        return Holder.DEFAULT;
    }

    /**
     * @return the data source keeping cached copies, see
     * {@link std.datasource.implementations.DataSourceCache}
     */
    public static DataSource getCache() {
        return Holder.CACHE;
    }

    /**
     * @return a data source whose root is the local directory, created if needed
     */
    public static Result<DataSource, DSErr> subDataSource(String id, File directory) {
        final Result<None, DSErr> mk = VFSUnix.mkdirs(directory);
        if (mk.hasErr()) {
            return Result.castErr(mk);
        }
        return Result.ok(new VFSSubPath(id, getDefault(), Path.fromFile(directory)));
    }

    /**
     * @return the id of the local file in {@link #getDefault()}
     */
    public static Id wrap(File file) {
        return VFSUnix.createFromFile(getDefault().getId(), file.getAbsoluteFile());
    }
}
