/*
 * Manages a workspace directory holding a "wiz" folder of projects, a "tmp" folder and an "index"
 * folder, and hands out projects stored as Wiz data sources and index data sources built over
 * them. Each project is a subdirectory of "wiz" named by its id. Removal runs in two steps: a
 * sibling "<pid>.rm" directory is created first, so a half-deleted project counts as absent and is
 * cleaned up the next time it is opened. Every opened project gets a commit hook that rebuilds all
 * cached indices. Removal and clearing keep those indices in step through deleteIdsFromIndex and
 * the quick-refresh callback, and all index access synchronizes on the cache map.
 */
package de.brilaro.projectmanager;

import com.brilaro.wiz.ArrayPoolFactory;
import com.brilaro.wiz.Compression;
import com.brilaro.wiz.Options;
import com.brilaro.wiz.Wiz;
import com.brilaro.wiz.connector.datasource.WIZDataSource;

import io.Files;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.slf4j.LoggerFactory;

import std.None;
import std.Panic;
import std.Result;
import std.concurrent.Progress;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSPathSubSet;
import std.datasource.abstractions.ds.DSTransactionCommitHook;

/**
 * Workspace implementation based on the Wiz engine
 */
class ImplWizWorkspace implements Workspace {
    /**
     * Shared pool for the asynchronous writes of all opened Wiz data sources, sized by the number of
     * available processors.
     */
    private final ExecutorService mConcurrentWritePool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setName("ImplWizWorkspace_writeAccelerator");
            return t;
        }
    }) ;
    /**
     * Root directory given to the constructor; the other three directories sit directly inside it.
     */
    private final File mDirBase;
    private final File mDirProjects;
    private final File mDirTmp;
    private final File mDirIndex;
    /**
     * The callback reads the mIndicies field only when refresh is called; while this initializer
     * runs that field is still null because it is declared below, so refresh must not be triggered
     * during construction.
     */
    private final ImplProjects mProjects = new ImplProjects(new QuickRefreshCallback() {
        @Override
        public void refresh(List<File> projectsFolders) {
            mIndicies.quickRefreshIndex(projectsFolders);
        }
    });
    private final ImplIndicies mIndicies = new ImplIndicies();

    /**
     * Creates the three subdirectories up front and fails with IOException if any of them cannot
     * be created or exists as a non-directory.
     */
    ImplWizWorkspace(File base) throws IOException {
        mDirBase = base;
        mDirProjects = new File(mDirBase, "wiz");
        mDirTmp = new File(mDirBase, "tmp");
        mDirIndex = new File(mDirBase, "index");
        ensureDir(mDirProjects);
        ensureDir(mDirTmp);
        ensureDir(mDirIndex);
    }

    /**
     * mkdirs also returns false when the directory already exists, so the isDirectory check
     * separates "already there" from a real failure.
     */
    private void ensureDir(File dir) throws IOException {
        if (!dir.mkdirs()) {
            if (!dir.isDirectory()) {
                throw new IOException("unable to access directory " + dir);
            }
        }
    }

    File getDirIndex() {
        return mDirIndex;
    }

    public File getDirProjects() {
        return mDirProjects;
    }

    @Override
    public ImplProjects getProjects() {
        return mProjects;
    }

    @Override
    public ImplIndicies getIndices() {
        return mIndicies;
    }

    /**
     * Inner class that shares the outer directories, write pool and index cache; a project id is
     * both the directory name and the key for its removal marker.
     */
    class ImplProjects implements Projects {

        /**
         * Null leaves compression at the builder default; the value is read on each open, so it
         * affects only projects opened after it is set.
         */
        private TradeOff mTradeOff;
        private QuickRefreshCallback mRefreshCallback;

        ImplProjects(QuickRefreshCallback callback) {
            mRefreshCallback = callback;
        }

        @Override
        public void setTradeOff(TradeOff tradeOff) {
            mTradeOff = tradeOff;
        }

        /**
         * The removal marker wins: a project with a pending "<pid>.rm" reports false even if its
         * directory still exists.
         */
        @Override
        public Result<Boolean, DSErr> has(String pid) {
            File f = new File(mDirProjects, pid);
            File removeMarker = new File(mDirProjects, pid + ".rm");
            if (removeMarker.exists()) {
                return Result.ok(false);
            }
            return Result.ok(f.isDirectory());
        }

        @Override
        public Result<ProjectStats, DSErr> getStats(String pid) {
            File f = new File(mDirProjects, pid);
            File removeMarker = new File(mDirProjects, pid + ".rm");
            if (removeMarker.exists()) {
                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound));
            }
            // Sums length() over every entry returned by the recursive listing but counts only
            // regular files.
            List<File> list = io.Files.listRecursive(f);
            long bytes = 0;
            int count = 0;
            for (File file : list) {
                bytes += file.length();
                if (file.isFile()) {
                    count++;
                }
            }

            return Result.ok(new ProjectStats(count, bytes, f));
        }

        /**
         * Returns the direct subdirectories of the projects folder, skipping marker directories
         * and any project whose marker exists; listFiles returns null on an I/O error or a
         * non-directory, which gives an empty list.
         */
        List<File> getProjectsFolders() {
            File[] files = mDirProjects.listFiles();
            if (files == null) {
                return new ArrayList<>();
            }
            ArrayList<File> projectDirs = new ArrayList<>(files.length);
            for (File f : files) {
                if (f.isDirectory()) {
                    //ignore the removal markers themselves
                    if (f.getName().endsWith(".rm")) {
                        continue;
                    }

                    //ignore dirs which are pending for deletion
                    if (new File(f.getParentFile(), f.getName() + ".rm").exists()) {
                        continue;
                    }

                    projectDirs.add(f);
                }
            }
            return projectDirs;
        }

        @Override
        public Result<Project, DSErr> get(String pid, List<Migration> migrations, long minVersion) {
            Result<Project, DSErr> pres = get(pid);
            if (pres.isOk()) {

                //read current version
                Result<Long, DSErr> verRes = pres.get().getData().execute(DataSource.IsolationLevel.None, Scrapers::readProjectVersion);
                // Any read error is treated as a missing version entry, and 0 is written so that
                // every migration counts as newer.
                if (verRes.hasErr()) {
                    //no version entry yet, thus introduce an initial version so that the migrations can be applied
                    Result<None, DSErr> writeRes = pres.get().getData().execute(DataSource.IsolationLevel.None, tx -> Scrapers.writeProjectVersion(tx, 0L));
                    if (writeRes.hasErr()) {
                        pres.get().destroy();
                        return writeRes.castErr();
                    }

                    verRes = Result.ok(0L);
                }

                //check if the current project version matches the minimum desired version and fail, if not
                if (minVersion > verRes.get()) {
                    String msg = "the current project version (" + verRes.get() + ") is below the minimum version for the product (" + minVersion + ")";
                    pres.get().destroy();
                    return Result.err(new DSErr(DSErr.DSErrType.UnsupportedProtocolVersion, msg));
                }

                //apply all not yet applied migrations
                Collections.sort(migrations);
                for (int i = 0; i < migrations.size(); i++) {
                    Migration migration = migrations.get(i);
                    // verRes is moved forward after each successful run, so a later migration with
                    // the same version is skipped.
                    if (migration.getVersion() > verRes.get()) {
                        //apply it
                        Result<None, DSErr> migRunRes = pres.get().run(migration);
                        if (migRunRes.hasErr()) {
                            pres.get().destroy();
                            return migRunRes.castErr();
                        }
                        verRes = Result.ok(migration.getVersion());
                    }
                }
            }

            return pres;

        }

        @Override
        public Result<Project, DSErr> get(String pid) {
            // Opens pooled by default.
            return get(pid, true);
        }

        /**
         * Opens the project. Without pooling, no array pool is used and the master index is kept on disk.
         *
         * @param pid the project id
         * @param pooled true to use the array pool and the default master index mode
         * @return the opened project
         */
        @Override
        public Result<Project, DSErr> get(String pid, boolean pooled) {
            if (pid == null || pid.trim().isEmpty()) {
                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "the project id is invalid '" + pid + "'"));
            }
            File dir = new File(mDirProjects, pid);
            File tmpdir = new File(dir, "prjTmp");
            File removeMarker = new File(mDirProjects, pid + ".rm");
            // A pending removal marker makes the project count as missing even when its directory
            // exists; deletion is finished here (directory first, marker last), and a failure is
            // only logged.
            if (!dir.exists() || removeMarker.exists()) {

                if (removeMarker.exists()) {
                    try {
                        io.Files.delete(dir);
                        io.Files.delete(removeMarker);
                    } catch (IOException ex) {
                        LoggerFactory.getLogger(ImplProjects.class).warn("failed to delete project which is pending for removal: ", ex);
                    }
                }

                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, pid));
            }
            // Mounts the project's "prjTmp" directory as a VFS subset named "tmp" plus the id; the
            // result is asserted, so a failure throws instead of returning an error.
            Result<DataSource, DSErr> tmpRes = VFS.getDefault().execute(DataSource.IsolationLevel.None, tx -> tx.getAbstraction(DSPathSubSet.class).ifOk(pathSubSet -> pathSubSet.subset("tmp" + pid, Path.fromFile(tmpdir))));
            tmpRes.assertOk();//must never fail

            // Every project shares the workspace's write pool; without pooling the array pool is
            // turned off and the master index stays on disk.
            Options.OptionsBuilder builder = Options.OptionsBuilder.createDefaultV1();
            builder.setThreadPoolWrite(mConcurrentWritePool);
            builder.setRepositoryPooling(true);
            if (!pooled) {
                builder.setArrayPool(ArrayPoolFactory.noPool());
                builder.setMasterIndexMode(Options.DataAccessMode.ON_DISK);
            }

            if (mTradeOff != null) {
                // Any trade-off value other than the two handled here causes a Panic.
                switch (mTradeOff) {
                    case MoreSpeed:
                        builder.setCompression(Compression.None);
                        break;
                    case LessProjectSize:
                        builder.setCompression(Compression.AutoGZIP);
                        break;
                    default:
                        throw new Panic();
                }
            }

            // Opens the data source in the project directory, creating it if it is absent.
            Result<DataSource, DSErr> dsResult = WIZDataSource.createOrOpen("data" + pid, builder.create(), dir, "master");
            if (dsResult.isOk()) {
                Project p = Project.create(pid, dsResult.get(), tmpRes.get());
                // Each commit on the project triggers updateProject, which rebuilds every cached
                // index under the cache lock; a failure to register the hook is only logged, and
                // the project is still returned.
                p.getData().execute(DataSource.IsolationLevel.None, tx -> tx.getAbstraction(DSTransactionCommitHook.class)
                        .ifOk(hook -> hook.add(snapshot -> mIndicies.updateProject(p)))).logErr();

                return Result.ok(p);
            }

            return dsResult.castErr();
        }

        @Override
        public Result<Project, DSErr> create() {
            // Draws random UUIDs until a name is free under the projects folder.
            File f;
            do {
                f = new File(mDirProjects, UUID.randomUUID().toString());
            } while (f.exists());

            // A false from mkdirs is accepted when the directory exists anyway; the Wiz data
            // source itself is created by the following get.
            if (!f.mkdirs()) {
                if (!f.exists()) {
                    return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "cannot create " + f));
                }
            }

            return get(f.getName());
        }

        public Result<Project, DSErr> create(Project other, Progress<Float> progress) {
            // Copies the whole tree of the other project into a fresh one inside two nested
            // Best-isolation transactions; if the copy fails, the new project is destroyed and
            // removed. The progress argument may be null when called from create(Project).
            return create().ifOk(project -> {
                Result<Project, DSErr> copyRes = other.getData().execute(DataSource.IsolationLevel.Best, otx -> {
                    return project.getData().execute(DataSource.IsolationLevel.Best, tx -> {
                        return DS.copyDirectory(otx, Path.getRoot(), tx, Path.getRoot(), progress);
                    });
                }).ifOk(ignored -> Result.ok(project));
                if (copyRes.hasErr()) {
                    project.destroy();
                    remove(project.getId()).logErr();
                }
                return copyRes;
            });
        }

        @Override
        public Result<Project, DSErr> create(Project other) {
            return create(other, null);
        }

        @Override
        public Result<None, DSErr> remove(String pid) {
            // Does nothing and returns none when the directory is missing.
            File f = new File(mDirProjects, pid);
            if (f.exists()) {

                try {
                    // Force-closes the data source before its files are deleted; a failure here is
                    // logged and deletion still goes ahead.
                    Wiz.forceClose(f);
                } catch (IOException e) {
                    LoggerFactory.getLogger(ImplProjects.class).warn("failed to forceClose {} -> {}", f, e);

                }

                File removeMarker = new File(mDirProjects, pid + ".rm");
                // The marker is created before anything is deleted, so if the process stops
                // midway, has, getStats, getProjectsFolders and get all treat the project as gone.
                if (!removeMarker.mkdirs()) {
                    if (!removeMarker.exists()) {
                        return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "failed to mark as deleted " + removeMarker));
                    }
                }
                try {
                    List<String> list = new ArrayList<>();
                    list.add(pid);
                    // Drops the id from every cached index before the files go; an IOException
                    // from deleting files is logged and the method still returns none, leaving the
                    // marker for get to finish the cleanup.
                    mIndicies.deleteIdsFromIndex(list);
                    io.Files.delete(f);
                    //delete the marker at last
                    io.Files.delete(removeMarker);
                } catch (IOException ex) {
                    LoggerFactory.getLogger(ImplProjects.class).warn("failed to delete project which is pending for removal: ", ex);
                }

            }
            return Result.none();
        }


        @Override
        public Result<None, DSErr> clear() {
            // Marks and deletes each visible project in turn; the first marker that cannot be
            // created stops the loop with an error, and projects already deleted stay deleted.
            for (File projectsFolder : getProjectsFolders()) {
                String pid = projectsFolder.getName();
                File removeMarker = new File(mDirProjects, pid + ".rm");
                if (!removeMarker.mkdirs()) {
                    if (!removeMarker.exists()) {
                        return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "failed to mark as deleted " + removeMarker));
                    }
                }
                try {
                    io.Files.delete(projectsFolder);
                    //delete the marker at last
                    io.Files.delete(removeMarker);
                } catch (IOException ex) {
                    LoggerFactory.getLogger(ImplProjects.class).warn("failed to delete project which is pending for removal: ", ex);
                }
            }

            // Refreshes the cached indices against whatever project folders remain afterwards.
            mRefreshCallback.refresh(getProjectsFolders());

            return Result.none();
        }


        @Override
        public Result<None, DSErr> updateIndex(String pid) {
            // Opens the project only to rebuild the indices from it, and destroys it in finally
            // even when the rebuild throws.
            Result<Project, DSErr> pRes = get(pid);
            if (pRes.isOk()) {
                try {
                    return mIndicies.updateProject(pRes.get());
                } finally {
                    pRes.get().destroy();
                }
            }

            return pRes.castErr();
        }
    }

    private class ImplIndicies implements Workspace.Indices {
        /**
         * Index data sources keyed by definition id; the map also serves as the lock for every
         * index operation.
         */
        private final Map<String, ImplIndexDatasource> mCache = new HashMap<>();

        ImplIndicies() {

        }

        @Override
        public Result<DataSource, DSErr> get(WorkspaceIndexBuilder.WorkspaceIndexDefinition desc, Progress<Float> progress) {
            // A cached index is only brought up to date against the current project folders, while
            // a new one is fully refreshed and cached only if that refresh succeeds.
            synchronized (mCache) {
                ImplIndexDatasource cached = mCache.get(desc.getId());
                if (cached != null) {
                    // projects whose head changed on disk since are read again
                    return cached.selectiveRefresh(mProjects.getProjectsFolders(), false).ifOk(n -> Result.ok(cached));
                }

                ImplIndexDatasource idx = new ImplIndexDatasource(ImplWizWorkspace.this, desc);
                Result<ImplIndexDatasource, DSErr> refRes = idx.refresh();
                return refRes.ifOk(datasource -> {
                    mCache.put(desc.getId(), datasource);
                    return Result.ok(datasource);
                });


            }
        }

        /**
         * Results of the individual rebuilds are not checked; the method always returns none.
         */
        Result<None, DSErr> updateProject(Project project) {
            // rebuilds every cached index for the given project
            synchronized (mCache) {
                for (ImplIndexDatasource idx : mCache.values()) {
                    idx.rebuild(project);
                }
            }
            return Result.none();
        }

        /**
         * Called through QuickRefreshCallback after clear; the refresh results are ignored.
         */
        Result<None, DSErr> quickRefreshIndex(List<File> projectsFolders) {
            synchronized (mCache) {
                for (ImplIndexDatasource idx : mCache.values()) {
                    idx.selectiveRefresh(projectsFolders, false);
                }
            }
            return Result.none();
        }

        /**
         * Called by remove before the project directory is deleted.
         */
        Result<None, DSErr> deleteIdsFromIndex(List<String> idsToDelete) {
            synchronized (mCache) {
                for (ImplIndexDatasource idx : mCache.values()) {
                    idx.deleteIdsFromIndex(idsToDelete);
                }
            }
            return Result.none();
        }



        @Override
        public Result<DataSource, DSErr> get(WorkspaceIndexBuilder.WorkspaceIndexDefinition desc) {
            // Uses a progress sink that discards updates and never reports an interruption.
            return get(desc, new Progress<Float>() {
                @Override
                public void publishProgress(Float value) {

                }

                @Override
                public boolean isInterrupted() {
                    return false;
                }
            });
        }

        @Override
        public void clear(CacheLevel level) {
            switch (level) {
                // Only the in-memory cache is dropped, so later requests build fresh index data
                // sources.
                case MEMORY:
                    synchronized (mCache) {
                        mCache.clear();
                    }
                    break;
                case ONDISK:
                    throw new Panic("not yet implemented");
                default:
                    throw new Panic();

            }
        }
    }

    /**
     * Lets the project side hand its current folder list to the index side without depending on
     * ImplIndicies directly.
     */
    public static interface QuickRefreshCallback {
        void refresh(List<File> projectsFolders);
    }

}
