package de.brilaro.cewe.applib.core.sources;

import de.brilaro.cewe.applib.core.service.projects.ProcessingException;
import de.brilaro.cewe.cmp2.compat.ISession;
import de.brilaro.cewe.cmp2.projects.files.CMPFile;

import io.ByteProgress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.LoggerFactory;

import std.Err;
import std.Result;
import std.concurrent.Progress;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Id;

/**
 * The hash resources of cloud projects: photos and pictures named by the hash of their content,
 * ids ({@value #ID}, HASH). The cloud keeps them as files "hr/HASH" of the project; on the device
 * they are kept in one store folder for all projects, which the app's pool reads as data source
 * {@value #ID}. As a resource is named by its content, a file of the store never changes.
 */
public class DataSourceHashResources {

    /** The id of the data source of the store, and of the resources' ids. */
    public static final String ID = "hr";

    /** The folder of the app's files that holds the store. */
    public static final String STORE_FOLDER = "hash-resources";

    /** The prefix of the titles of the cloud project's files that hold hash resources. */
    static final String REMOTE_PREFIX = "hr/";

    /**
     * What a provider does with the resources it is made for.
     */
    public enum HRMode {
        /** fetch those that the store lacks from the cloud project */
        JUST_DOWNLOAD
    }

    private final ISession mSession;
    private final String mProjectId;
    private final File mFolder;

    /**
     * @param session   the cloud session
     * @param projectId the cloud project whose resources are handled
     * @param folder    the store
     * @param pool      the app's pool, which gets the store's data source unless it has one
     */
    public DataSourceHashResources(ISession session, String projectId, File folder, DataSourcePool pool) throws ProcessingException {
        mSession = session;
        mProjectId = projectId;
        mFolder = folder;
        synchronized (pool) {
            if (!pool.getDataSource(ID).isPresent()) {
                final Result<DataSource, DSErr> store = VFS.subDataSource(ID, folder);
                if (store.hasErr()) {
                    throw new ProcessingException("cannot open the store of hash resources", store.getErr().asException());
                }
                pool.add(store.get());
            }
        }
    }

    /**
     * @param ids the resources, of data source {@value #ID}; others are left out
     */
    public HashResourceContext createProvider(HRMode mode, List<Id> ids) {
        final List<String> hashes = new ArrayList<>();
        for (Id id : ids) {
            if (ID.equals(id.getDataSourceId()) && id.getSegmentCount() > 0 && !hashes.contains(id.getLastSegment())) {
                hashes.add(id.getLastSegment());
            }
        }
        return new HashResourceContext(mode, hashes);
    }

    /**
     * @return the file of the store that holds the resource of the hash
     */
    File getFile(String hash) {
        return new File(mFolder, hash);
    }

    /**
     * The work on some resources of the project.
     */
    public class HashResourceContext {

        private final HRMode mMode;
        private final List<String> mHashes;

        HashResourceContext(HRMode mode, List<String> hashes) {
            mMode = mode;
            mHashes = hashes;
        }

        /**
         * Downloads each resource that the store lacks from the cloud project, publishing the
         * bytes done of all bytes to download. A resource that the cloud project doesn't hold is
         * left out (the project shows a gap for it, as for a photo that was deleted).
         *
         * @throws ProcessingException if the cloud can't be read, a download doesn't match its
         *                             hash, or the progress asks to stop
         */
        public void downloadResources(Progress<ByteProgress> progress) throws ProcessingException {
            final List<String> missing = new ArrayList<>();
            for (String hash : mHashes) {
                if (!getFile(hash).isFile()) {
                    missing.add(hash);
                }
            }
            if (missing.isEmpty() || mMode != HRMode.JUST_DOWNLOAD) {
                return;
            }
            final Result<List<CMPFile>, Err> files = mSession.getAPI().projects.files(mProjectId).get();
            if (files.hasErr()) {
                throw new ProcessingException("cannot list the files of " + mProjectId + ": " + files.getErr());
            }
            final Map<String, CMPFile> remote = new HashMap<>();
            for (CMPFile f : files.get()) {
                final CMPFile known = remote.get(f.getTitle());
                if (known == null || f.getTsCreated() > known.getTsCreated()) {
                    remote.put(f.getTitle(), f);
                }
            }
            long total = 0;
            final List<CMPFile> todo = new ArrayList<>();
            for (String hash : missing) {
                final CMPFile f = remote.get(REMOTE_PREFIX + hash);
                if (f == null) {
                    LoggerFactory.getLogger(DataSourceHashResources.class).warn("{} holds no resource {}", mProjectId, hash);
                    continue;
                }
                todo.add(f);
                total += Math.max(0, f.getFilesize());
            }
            if (!mFolder.isDirectory() && !mFolder.mkdirs()) {
                throw new ProcessingException("cannot create " + mFolder);
            }
            final long[] done = {0};
            final long all = total;
            for (CMPFile f : todo) {
                if (progress.isInterrupted()) {
                    throw new ProcessingException("download of the resources of " + mProjectId + " was stopped");
                }
                download(f, f.getTitle().substring(REMOTE_PREFIX.length()), progress, done, all);
            }
        }

        private void download(CMPFile file, String hash, Progress<ByteProgress> progress, long[] done, long total) throws ProcessingException {
            final File target = getFile(hash);
            final File tmp = new File(mFolder, hash + ".tmp");
            final Result<String, Err> written = mSession.getAPI().projects.files(mProjectId).content(file.getId()).get((InputStream in) -> {
                final MessageDigest digest = sha256();
                try (OutputStream out = new FileOutputStream(tmp)) {
                    final byte[] buf = new byte[64 * 1024];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        digest.update(buf, 0, n);
                        done[0] += n;
                        progress.publishProgress(new ByteProgress(done[0], total));
                    }
                }
                return Result.ok(hex(digest.digest()));
            });
            if (written.hasErr()) {
                tmp.delete();
                throw new ProcessingException("cannot download resource " + hash + ": " + written.getErr());
            }
            if (isSha256(hash) && !hash.toLowerCase(Locale.ROOT).equals(written.get())) {
                tmp.delete();
                throw new ProcessingException("resource " + hash + " arrived with hash " + written.get());
            }
            if (!tmp.renameTo(target)) {
                tmp.delete();
                throw new ProcessingException("cannot move " + tmp + " to " + target);
            }
        }
    }

    private static boolean isSha256(String hash) {
        return hash.matches("[0-9a-fA-F]{64}");
    }

    private static MessageDigest sha256() throws IOException {
        try {
            return MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private static String hex(byte[] bytes) {
        final StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format(Locale.ROOT, "%02x", b));
        }
        return sb.toString();
    }
}
