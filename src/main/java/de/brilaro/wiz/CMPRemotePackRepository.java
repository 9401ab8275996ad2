/*
 * Stores a content-addressed object repository in the files of a cloud project. open checks that
 * the project exists and lists its files. Reads look first at objects written but not yet pushed,
 * then load every listed pack into one in-memory map, checking each pack's SHA-256 against its
 * file name and optionally caching the pack on disk. Writes collect in a pending map until
 * updateHead. Under the project lock, updateHead re-lists the files, compares the head, uploads
 * the pending objects as one pack and a new head file, and deletes the old head file. The head,
 * read and write methods are synchronized on the repository.
 */
package de.brilaro.wiz;

import com.brilaro.wiz.remote.RemoteRepository;

import de.brilaro.cewe.cmp2.compat.ISession;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.cewe.cmp2.projects.files.CMPFile;
import de.brilaro.cewe.cmp2.projects.files.CMPNewFile;
import de.brilaro.cewe.cmp2.projects.files.ProjectFilesEndpoint;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import std.Err;
import std.Result;
import std.datasource.DSErr;

/**
 * A {@link RemoteRepository} kept in the files of a cloud project. Objects travel in packs: the
 * objects of one push are uploaded as one file "wiz/pack/HASH", and the head of each branch is a
 * file "wiz/head/BRANCH" holding the commit id. A push replaces the head under the project lock,
 * so two pushes cannot both win.
 * <p>
 * Pack format: per object its kind (1 byte: 0 commit, 1 blob), its hash (64 ASCII digits), its
 * length (4 bytes, big-endian) and its bytes.
 */
public class CMPRemotePackRepository implements RemoteRepository {
    /**
     * Titles are matched by prefix; a pack title is this prefix followed by the 64 hex digits of
     * the pack's SHA-256.
     */
    private static final String PACK_PREFIX = "wiz/pack/";
    private static final String HEAD_PREFIX = "wiz/head/";
    /**
     * Format and version are stamped on every uploaded file; the lock hint is passed when taking
     * the project lock.
     */
    private static final String FORMAT = "wiz";
    private static final String VERSION = "1";
    private static final String LOCK_HINT = "wiz";

    private final ISession mSession;
    private final String mProjectId;
    private final File mCacheDirectory;
    /**
     * The objects of the packs read so far, and those written but not yet pushed.
     */
    private final Map<String, byte[]> mObjects = new HashMap<>();
    /**
     * Insertion-ordered, so a pack lists its objects in the order they were written; writing the
     * same kind and hash again replaces the data but keeps its first position.
     */
    private final Map<String, byte[]> mPending = new LinkedHashMap<>();
    /**
     * Titles of the packs already merged into mObjects, so each pack is parsed only once per
     * listing it appears in.
     */
    private final List<String> mLoadedPacks = new ArrayList<>();
    /**
     * The file list from the last listing, taken at open and during each updateHead; files
     * uploaded by others later are seen only after the next listing.
     */
    private List<CMPFile> mFiles;

    private CMPRemotePackRepository(ISession session, String projectId, File cacheDirectory) {
        mSession = session;
        mProjectId = projectId;
        mCacheDirectory = cacheDirectory;
    }

    /**
     * The repository in the cloud project projectId; ResourceNotFound if the project is gone.
     *
     * @param cacheDirectory where downloaded packs are kept for later runs, or null to keep them
     *                       in memory only
     */
    public static Result<CMPRemotePackRepository, DSErr> open(ISession session, String projectId, File cacheDirectory) {
        // The project is looked up only so that open fails early with the session's own error; it
        // is not kept.
        Result<CMPProject, DSErr> project = session.getProject(projectId);
        if (project.hasErr()) {
            return Result.castErr(project);
        }
        CMPRemotePackRepository repo = new CMPRemotePackRepository(session, projectId, cacheDirectory);
        // A failed listing is reported as ServiceUnavailable, wrapping the listing error.
        Result<List<CMPFile>, Err> files = repo.files().get();
        if (files.hasErr()) {
            return Result.err(new DSErr(DSErr.DSErrType.ServiceUnavailable, files.getErr()));
        }
        repo.mFiles = files.get();
        return Result.ok(repo);
    }

    private ProjectFilesEndpoint files() {
        return mSession.getAPI().projects.files(mProjectId);
    }

    private static String key(ObjectKind kind, String hash) {
        // The key is the kind's name followed by the hash, e.g. "BLOB" and then 64 hex digits;
        // pack() relies on this to split a key back into kind and hash.
        return kind.name() + hash;
    }

    private synchronized void reloadFiles() throws IOException {
        Result<List<CMPFile>, Err> files = files().get();
        if (files.hasErr()) {
            throw new IOException("failed to list the files of " + mProjectId + ": " + files.getErr());
        }
        mFiles = files.get();
    }

    /**
     * Several files may share a title, as while a new head file and the old one both exist; the
     * one created last wins, and null means no file has the title.
     */
    private CMPFile newestFile(String title) {
        CMPFile best = null;
        for (CMPFile f : mFiles) {
            if (f.getTitle().equals(title) && (best == null || f.getTsCreated() > best.getTsCreated())) {
                best = f;
            }
        }
        return best;
    }

    private byte[] download(CMPFile file) throws IOException {
        // readAll runs inside the content callback, so the whole file is in memory before the
        // result is checked.
        Result<byte[], Err> res = files().content(file.getId()).get(in -> Result.<byte[], Err>ok(readAll(in)));
        if (res.hasErr()) {
            throw new IOException("failed to download " + file.getTitle() + ": " + res.getErr());
        }
        return res.get();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[16 * 1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    /**
     * Reads every pack not read yet, from the cache directory where it is kept there.
     */
    private synchronized void loadPacks() throws IOException {
        for (CMPFile f : mFiles) {
            if (!f.getTitle().startsWith(PACK_PREFIX) || mLoadedPacks.contains(f.getTitle())) {
                continue;
            }
            // The hash after the prefix also names the cache file.
            String packHash = f.getTitle().substring(PACK_PREFIX.length());
            File cached = mCacheDirectory == null ? null : new File(mCacheDirectory, packHash);
            byte[] pack;
            if (cached != null && cached.isFile()) {
                pack = Files.readAllBytes(cached.toPath());
            } else {
                pack = download(f);
                if (!sha256(pack).equals(packHash)) {
                    throw new IOException("pack " + packHash + " is damaged");
                }
                // The non-short-circuit | calls both mkdirs and isDirectory, so the pack is cached
                // whether the directory was just made or already existed; since | binds tighter
                // than &&, a null cache file is ruled out first.
                if (cached != null && mCacheDirectory.mkdirs() | mCacheDirectory.isDirectory()) {
                    Files.write(cached.toPath(), pack);
                }
            }
            // Cached packs are checked as well, so a damaged cache file fails here instead of
            // being parsed.
            if (!sha256(pack).equals(packHash)) {
                throw new IOException("pack " + packHash + " is damaged");
            }
            try (DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(pack))) {
                // For a byte-array stream, available() is the number of bytes left, so the loop
                // stops at the pack's end; a pack cut off mid-object throws an EOFException from
                // readInt or readFully.
                while (in.available() > 0) {
                    // Any kind byte other than 0 is read as a blob.
                    ObjectKind kind = in.readByte() == 0 ? ObjectKind.COMMIT : ObjectKind.BLOB;
                    byte[] hash = new byte[64];
                    in.readFully(hash);
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    // An object already known from an earlier pack is simply replaced under the
                    // same key.
                    mObjects.put(key(kind, new String(hash, StandardCharsets.US_ASCII)), data);
                }
            }
            mLoadedPacks.add(f.getTitle());
        }
    }

    private static String sha256(byte[] data) {
        try {
            // Lowercase hex, two digits per byte, 64 characters in all; e.g. the byte 0x0A becomes
            // "0a".
            byte[] d = MessageDigest.getInstance("SHA-256").digest(data);
            StringBuilder sb = new StringBuilder(64);
            for (byte b : d) {
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public synchronized String getHead(String branch) throws IOException {
        CMPFile head = newestFile(HEAD_PREFIX + branch);
        if (head == null) {
            return null;
        }
        // The head file holds the commit id plus a newline, as updateHead writes it; trim drops
        // the newline, and an empty file counts as no head.
        String id = new String(download(head), StandardCharsets.UTF_8).trim();
        return id.isEmpty() ? null : id;
    }

    @Override
    public synchronized boolean hasObject(ObjectKind kind, String hash) throws IOException {
        // Pending objects are answered without loading any pack, so this instance sees its own
        // writes before they are pushed.
        if (mPending.containsKey(key(kind, hash))) {
            return true;
        }
        loadPacks();
        return mObjects.containsKey(key(kind, hash));
    }

    @Override
    public synchronized byte[] readObject(ObjectKind kind, String hash) throws IOException {
        byte[] data = mPending.get(key(kind, hash));
        if (data == null) {
            loadPacks();
            data = mObjects.get(key(kind, hash));
        }
        if (data == null) {
            throw new IOException("the remote has no " + kind + " " + hash);
        }
        return data;
    }

    /**
     * Keeps the object for the pack the next {@link #updateHead} uploads.
     */
    @Override
    public synchronized void writeObject(ObjectKind kind, String hash, byte[] data) {
        // Replaces any pending data under the same kind and hash; nothing is sent until
        // updateHead.
        mPending.put(key(kind, hash), data);
    }

    private byte[] pack() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bos)) {
            for (Map.Entry<String, byte[]> e : mPending.entrySet()) {
                // Each key starts with its kind's name, so a key starting with "COMMIT" becomes
                // kind byte 0 and anything else kind byte 1. Each hash must be 64 ASCII
                // characters, because loadPacks reads exactly 64 bytes back.
                boolean commit = e.getKey().startsWith(ObjectKind.COMMIT.name());
                String hash = e.getKey().substring((commit ? ObjectKind.COMMIT : ObjectKind.BLOB).name().length());
                out.writeByte(commit ? 0 : 1);
                out.write(hash.getBytes(StandardCharsets.US_ASCII));
                out.writeInt(e.getValue().length);
                out.write(e.getValue());
            }
        }
        return bos.toByteArray();
    }

    private Result<CMPFile, Err> upload(String lockId, String title, byte[] data) {
        return files().post(lockId, new CMPNewFile(title, FORMAT, VERSION, null, data.length),
                out -> out.write(data), null);
    }

    /**
     * Under the project lock: uploads the pending objects as one pack and sets the head, if it
     * still is expectedHead.
     */
    @Override
    public synchronized boolean updateHead(String branch, String expectedHead, String newHead) throws IOException {
        // The lambda's result becomes the method's: false when the head has moved, true after a
        // push. Any DSErr, including one from taking the lock, is thrown as an IOException.
        Result<Boolean, DSErr> res = mSession.onLockedScope(mProjectId, LOCK_HINT, project -> {
            try {
                // The files are re-listed under the lock, so the head compared below includes
                // pushes that others finished before the lock was taken.
                reloadFiles();
                CMPFile oldHead = newestFile(HEAD_PREFIX + branch);
                String current = getHead(branch);
                // Both null (no head yet and none expected) passes. A null current with a non-null
                // expectedHead, or differing ids, means another push won, so nothing is uploaded.
                if (current == null ? expectedHead != null : !current.equals(expectedHead)) {
                    return Result.ok(false);
                }
                // With nothing pending, only the head moves, e.g. when a branch is pointed at a
                // commit the remote already holds.
                if (!mPending.isEmpty()) {
                    byte[] pack = pack();
                    // The pack is uploaded before the head, so a head never names objects that are
                    // absent from the listed packs.
                    Result<CMPFile, Err> up = upload(project.getLockId(), PACK_PREFIX + sha256(pack), pack);
                    if (up.hasErr()) {
                        return Result.err(new DSErr(DSErr.DSErrType.ChannelError, up.getErr()));
                    }
                }
                // The new head file is written before the old one is deleted; while both exist,
                // newestFile picks the new one by creation time.
                Result<CMPFile, Err> head = upload(project.getLockId(), HEAD_PREFIX + branch,
                        (newHead + "\n").getBytes(StandardCharsets.UTF_8));
                if (head.hasErr()) {
                    return Result.err(new DSErr(DSErr.DSErrType.ChannelError, head.getErr()));
                }
                if (oldHead != null) {
                    files().delete(project.getLockId(), Collections.singletonList(oldHead.getId()));
                }
                // Pushed objects move into mObjects so they stay readable once the pending map is
                // cleared.
                mObjects.putAll(mPending);
                mPending.clear();
                reloadFiles();
                return Result.ok(true);
            } catch (IOException e) {
                return Result.err(new DSErr(DSErr.DSErrType.ChannelError, e));
            }
        });
        if (res.hasErr()) {
            throw new IOException("failed to push to " + mProjectId, res.getErr().asException());
        }
        return res.get();
    }

    @Override
    public String toString() {
        return "CMPRemotePackRepository{" + mProjectId + "}";
    }
}
