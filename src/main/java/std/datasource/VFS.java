package std.datasource;

import java.io.File;

import std.Function;
import std.None;
import std.Result;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.cts.Capabilities;
import std.datasource.implementations.VFSSubPath;
import std.datasource.implementations.VFSUnix;

/**
 * A virtual file system: a data source of files. The app has two, the local file system
 * ({@link #getDefault()}) and the cache ({@link #getCache()}).
 */
@SuppressWarnings("deprecation")
public final class VFS implements DataSource {

    private static final class Holder {
        static final VFS DEFAULT = new VFS(new VFSUnix());
        static final VFS CACHE = new VFS(createCache());

        private static DataSource createCache() {
            // java.io.tmpdir is the app's cache directory on Android
            final File dir = new File(System.getProperty("java.io.tmpdir"), "vfs-cache");
            dir.mkdirs();
            return new VFSSubPath("cache", DEFAULT, Path.fromFile(dir));
        }
    }

    private final DataSource mDelegate;

    private VFS(DataSource delegate) {
        mDelegate = delegate;
    }

    /**
     * @return the local file system; the segments of its ids are absolute paths
     */
    public static VFS getDefault() {
        return Holder.DEFAULT;
    }

    /**
     * @return the data source keeping cached copies, see
     * {@link std.datasource.implementations.DataSourceCache}
     */
    public static VFS getCache() {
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

    @Override
    public String getId() {
        return mDelegate.getId();
    }

    @Override
    public <T> Result<T, DSErr> execute(IsolationLevel isolationLevel, Function<Result<T, DSErr>, DataSourceTransaction> callback) {
        return mDelegate.execute(isolationLevel, callback);
    }

    @Override
    public Capabilities getCapabilities() {
        return mDelegate.getCapabilities();
    }

    @Override
    public String toString() {
        return "VFS(" + mDelegate.getId() + ")";
    }
}
