/*
 * Serves one branch of a Wiz repository as a flat map from path keys (leading slashes stripped) to
 * content hashes, where a folder may be an explicit "PATH/" marker or only implied by the keys
 * beneath it. execute builds a Transaction that captures the head, its tree and its commit time,
 * then hands it to the callback. Every read, write, delete or move works on that captured tree
 * plus the transaction's own change map. When the callback succeeds with changes, commit replays
 * the change map onto the current head tree and passes the new commit to the hooks shared by all
 * transactions.
 */
package com.brilaro.wiz.connector.datasource;

import com.brilaro.wiz.Commit;
import com.brilaro.wiz.Options;
import com.brilaro.wiz.Wiz;
import com.brilaro.wiz.exception.LockException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import std.Destroyable;
import std.ExceptionalFunction;
import std.Function;
import std.None;
import std.Optional;
import std.Procedure;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTParentPath;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.dao.Snapshot;
import std.datasource.abstractions.ds.DSIdDelete;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSIdWrite;
import std.datasource.abstractions.ds.DSPathDelete;
import std.datasource.abstractions.ds.DSPathId;
import std.datasource.abstractions.ds.DSPathMkDir;
import std.datasource.abstractions.ds.DSPathMove;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSPathWrite;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.abstractions.ds.DSTransactionCommitHook;
import std.datasource.abstractions.ds.DSTransactionReverseCommit;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;
import std.datasource.cts.queries.QueryByFilterPath;
import std.datasource.cts.queries.QueryByFilterPathChildren;

/**
 * A data source of files kept in a {@link Wiz} repository, showing one branch.
 * <p>
 * Every {@link #execute} is a transaction: its reads see the branch head plus its own changes, and
 * its changes become one commit when the callback returns ok (an error drops them). Serializable
 * and Best transactions run one at a time and fail with ResourceLocked if the branch moved
 * meanwhile; None and Default transactions run side by side, and their changes are laid onto
 * whatever the head is when they commit. Folders are kept as entries "PATH/" of empty content.
 */
public final class WIZDataSource implements DataSource, Destroyable {
    /**
     * Ends a folder marker key and separates path segments in prefix tests: folder "a/b" is the
     * key "a/b/", and everything inside it starts with "a/b/".
     */
    private static final String DIR_SUFFIX = "/";

    private final String mId;
    private final Wiz mWiz;
    private final String mBranch;
    /**
     * Shared by every transaction: add appends to it while commit iterates it, possibly on other
     * threads, and the copy-on-write list gives each iteration a fixed snapshot.
     */
    private final List<Procedure<Snapshot>> mCommitHooks = new CopyOnWriteArrayList<>();
    /**
     * Held for the whole of a Serializable or Best transaction, callback included. Other levels
     * never take it, so a strict transaction can still be refused when a non-strict one commits in
     * between.
     */
    private final Object mSerialLock = new Object();
    private final Capabilities mCapabilities;
    /**
     * Written by destroy and read by execute, which may run on other threads.
     */
    private volatile boolean mDestroyed;

    private WIZDataSource(String id, Wiz wiz, String branch) {
        mId = id;
        mWiz = wiz;
        mBranch = branch;
        // Declares the four query kinds that query answers, every isolation level, and the eleven
        // abstractions that Transaction implements.
        Capabilities.CapabilitiesBuilder cap = Capabilities.CapabilitiesBuilder.declare();
        cap.addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterId.class)));
        cap.addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterIdChildren.class)));
        cap.addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterPath.class)));
        cap.addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterPathChildren.class)));
        for (IsolationLevel level : IsolationLevel.values()) {
            cap.addIsolation(Capabilities.Cap.guaranteed(level));
        }
        for (Class<?> a : new Class<?>[]{DSPathRead.class, DSPathWrite.class, DSPathDelete.class, DSPathMkDir.class,
                DSPathMove.class, DSPathId.class, DSIdRead.class, DSIdWrite.class, DSIdDelete.class,
                DSTransactionCommitHook.class, DSTransactionReverseCommit.class}) {
            cap.addAbstraction(Capabilities.Cap.guaranteed(a));
        }
        for (Class<?> p : new Class<?>[]{DTId.class, DTParentId.class, DTPath.class, DTParentPath.class,
                DTEntryType.class, DTDisplayName.class, DTRevision.class, DTLastMod.class, DTMimeType.class}) {
            cap.addProjection(Capabilities.Cap.guaranteed(p));
        }
        mCapabilities = cap.create();
    }

    /**
     * Opens (creating if needed) the repository in dir and shows its branch.
     *
     * @param id the data source id
     */
    public static Result<DataSource, DSErr> createOrOpen(String id, Options options, File dir, String branch) {
        // A LockException becomes ResourceLocked and any other IOException becomes ChannelError,
        // so callers can tell a repository in use from one that failed to open.
        try {
            return Result.ok(new WIZDataSource(id, Wiz.open(dir, options), branch));
        } catch (LockException e) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceLocked, "repository in use: " + dir, e));
        } catch (IOException e) {
            return Result.err(new DSErr(DSErr.DSErrType.ChannelError, "failed to open repository " + dir, e));
        }
    }

    public Wiz getWiz() {
        return mWiz;
    }

    public String getBranch() {
        return mBranch;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public Capabilities getCapabilities() {
        return mCapabilities;
    }

    /**
     * Closes the repository (one use of it, if it is shared).
     */
    @Override
    public void destroy() {
        // A later call returns here and leaves mWiz alone.
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        try {
            mWiz.close();
        } catch (IOException e) {
            org.slf4j.LoggerFactory.getLogger(WIZDataSource.class).warn("failed to close {}", mWiz, e);
        }
    }

    @Override
    public <T> Result<T, DSErr> execute(IsolationLevel isolationLevel,
                                        Function<Result<T, DSErr>, DataSourceTransaction> callback) {
        if (mDestroyed) {
            // Once destroyed, every new transaction is refused before any repository access.
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "data source " + mId + " is closed"));
        }
        // Only these two levels serialize. None and Default run without the lock and never check
        // whether the head moved.
        boolean serial = isolationLevel == IsolationLevel.Serializable || isolationLevel == IsolationLevel.Best;
        if (serial) {
            synchronized (mSerialLock) {
                return run(callback, true);
            }
        }
        return run(callback, false);
    }

    /**
     * The transaction captures the head before the callback runs. If that read fails, the callback
     * is never called.
     */
    private <T> Result<T, DSErr> run(Function<Result<T, DSErr>, DataSourceTransaction> callback, boolean strict) {
        Transaction tx;
        try {
            tx = new Transaction();
        } catch (IOException e) {
            return Result.err(new DSErr(DSErr.DSErrType.ChannelError, "failed to read " + mId, e));
        }
        Result<T, DSErr> res = callback.apply(tx);
        // A failed callback or a transaction without changes makes no commit, so read-only
        // transactions never touch the branch. A non-empty change map whose entries cancel out
        // still reaches commit.
        if (res.hasErr() || tx.mChanges.isEmpty()) {
            return res;
        }
        Result<None, DSErr> committed = commit(tx, strict);
        // A commit error replaces the callback's ok value, recast to the callback's result type.
        return committed.hasErr() ? Result.castErr(committed) : res;
    }

    /**
     * Commits the changes of a transaction; in strict mode only onto the head it started from.
     */
    private Result<None, DSErr> commit(Transaction tx, boolean strict) {
        try {
            String newHead;
            // This is the same monitor the Transaction constructor uses, so a transaction never
            // captures a head in the middle of a commit. No two commits on this object interleave
            // between reading the head and writing the new one.
            synchronized (mWiz) {
                String head = mWiz.getHead(mBranch);
                // A null head (a branch without commits) matches only a null base. Example: a
                // transaction starts at head A, another commit makes B, and the strict check fails
                // with ResourceLocked.
                if (strict && (head == null ? tx.mBase != null : !head.equals(tx.mBase))) {
                    return Result.err(new DSErr(DSErr.DSErrType.ResourceLocked, mId + " was changed meanwhile"));
                }
                // The changes are replayed onto the current head tree, not the transaction's base
                // tree. In the A/B example a non-strict transaction keeps B's other edits, and for
                // keys written by both its own values win.
                Map<String, String> tree = new TreeMap<>(mWiz.getHeadTree(mBranch));
                for (Map.Entry<String, String> c : tx.mChanges.entrySet()) {
                    if (c.getValue() == null) {
                        tree.remove(c.getKey());
                    } else {
                        tree.put(c.getKey(), c.getValue());
                    }
                }
                // The observed head is passed as the parent of the new commit.
                newHead = mWiz.commit(mBranch, head, tree, "change " + tx.mChanges.size() + " entries");
                // When Wiz.commit gives back the old head, no hook is called.
                if (newHead.equals(head)) {
                    return Result.none();
                }
            }
            // Hooks run after the mWiz monitor is released, but a strict transaction still holds
            // mSerialLock while they run.
            Commit c = mWiz.readCommit(newHead);
            Snapshot snapshot = Snapshot.create(newHead, mBranch, c.getMessage(), c.getTime(), Snapshot.SnapshotKind.Tag);
            for (Procedure<Snapshot> hook : mCommitHooks) {
                hook.apply(snapshot);
            }
            return Result.none();
        } catch (LockException e) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceLocked, "failed to commit " + mId, e));
        } catch (IOException e) {
            return Result.err(new DSErr(DSErr.DSErrType.ChannelError, "failed to commit " + mId, e));
        }
    }

    private static String key(Path path) {
        // Strips every leading slash, so "/a/b" and "//a/b" both become "a/b". Callers handle the
        // root before calling this.
        return path.toString().replaceFirst("^/+", "");
    }

    /**
     * One transaction: the head tree it started from and its own changes (path key to content
     * hash, null for removed).
     */
    private final class Transaction implements DataSourceTransaction, DSPathRead, DSPathWrite, DSPathDelete,
            DSPathMkDir, DSPathMove, DSPathId, DSIdRead, DSIdWrite, DSIdDelete, DSTransactionCommitHook,
            DSTransactionReverseCommit {
        /**
         * The head id at start, or null for an empty branch. The strict check in commit compares
         * against it.
         */
        private final String mBase;
        private final Map<String, String> mBaseTree;
        /**
         * A null value means removed. HashMap accepts null values, which lets a removal hide a key
         * of mBaseTree.
         */
        private final Map<String, String> mChanges = new HashMap<>();
        /**
         * The base commit's time, or 0 for an empty branch. Every entry this transaction reports
         * carries it as its last-modified time.
         */
        private final long mTime;

        Transaction() throws IOException {
            // All three values are read under one monitor hold, so they describe the same head.
            synchronized (mWiz) {
                mBase = mWiz.getHead(mBranch);
                mBaseTree = mWiz.getHeadTree(mBranch);
                mTime = mBase == null ? 0 : mWiz.readCommit(mBase).getTime();
            }
        }

        /**
         * The content hash of a key as this transaction sees it, or null.
         */
        private String lookup(String key) {
            // containsKey is needed because a removed key maps to null: get alone could not tell
            // removed from unchanged.
            if (mChanges.containsKey(key)) {
                return mChanges.get(key);
            }
            return mBaseTree.get(key);
        }

        /**
         * The keys as this transaction sees them.
         */
        private Map<String, String> view() {
            // Builds a fresh sorted copy on each call, so callers may change mChanges while
            // iterating it. The cost grows with the size of the whole tree.
            Map<String, String> all = new TreeMap<>(mBaseTree);
            for (Map.Entry<String, String> c : mChanges.entrySet()) {
                if (c.getValue() == null) {
                    all.remove(c.getKey());
                } else {
                    all.put(c.getKey(), c.getValue());
                }
            }
            return all;
        }

        private boolean isDirectory(Path path) {
            if (path.isRoot()) {
                return true;
            }
            // A path is a folder if it has a marker or if any visible key lies beneath it.
            // Example: with only "a/b.txt", "a" is a folder, while "ab/x" does not make "a" one.
            String k = key(path);
            if (lookup(k + DIR_SUFFIX) != null) {
                return true;
            }
            for (String e : view().keySet()) {
                if (e.startsWith(k + DIR_SUFFIX)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The content hash serves as the revision, so equal content gives equal revisions. Folders
         * get no revision or MIME type, and the root has no parent fields and shows mId as its
         * name.
         */
        private DTO dto(Path path, boolean dir, String hash) {
            DTOBuilder b = DTOBuilder.define(mId)
                    .put(DTId.class, new DTId(Id.create(mId, path)))
                    .put(DTPath.class, new DTPath(path))
                    .put(DTDisplayName.class, new DTDisplayName(path.isRoot() ? mId : path.getName()))
                    .put(DTEntryType.class, new DTEntryType(dir ? DTEntryType.EntryType.Directory : DTEntryType.EntryType.Regular))
                    .put(DTLastMod.class, new DTLastMod(mTime));
            Optional<Path> parent = path.getParent();
            if (parent.isPresent()) {
                b.put(DTParentPath.class, new DTParentPath(parent.get()));
                b.put(DTParentId.class, new DTParentId(Id.create(mId, parent.get())));
            }
            if (!dir) {
                b.put(DTRevision.class, new DTRevision(hash));
                b.put(DTMimeType.class, new DTMimeType(DTMimeType.MimeType.guess(path.getName())));
            }
            return b.create();
        }

        /**
         * The entry of a path, or null.
         */
        private DTO entry(Path path) {
            // A file key is checked first, so it wins over a folder of the same name.
            String hash = path.isRoot() ? null : lookup(key(path));
            if (hash != null) {
                return dto(path, false, hash);
            }
            return isDirectory(path) ? dto(path, true, null) : null;
        }

        private List<DTO> children(Path parent) {
            // The root uses the empty prefix and so matches every key.
            String prefix = parent.isRoot() ? "" : key(parent) + DIR_SUFFIX;
            Map<String, DTO> out = new TreeMap<>();
            for (Map.Entry<String, String> e : view().entrySet()) {
                String k = e.getKey();
                // Skips keys outside the folder and the folder's own marker, whose key is exactly
                // the prefix.
                if (!k.startsWith(prefix) || k.length() == prefix.length()) {
                    continue;
                }
                String rest = k.substring(prefix.length());
                int slash = rest.indexOf('/');
                // A key with no further slash is a direct file. A deeper key collapses to its
                // first segment as a folder, and the TreeMap keyed by name merges duplicates and
                // sorts. Example: under "a", the keys "a/x", "a/sub/" and "a/sub/y" give folder
                // "sub" and file "x".
                if (slash < 0) {
                    out.put(rest, dto(Path.createChild(parent, rest), false, e.getValue()));
                } else {
                    String name = rest.substring(0, slash);
                    out.put(name, dto(Path.createChild(parent, name), true, null));
                }
            }
            return new ArrayList<>(out.values());
        }

        private Path toPath(Id id) {
            return id.toPath();
        }

        @Override
        public <T> Result<T, DSErr> getAbstraction(Class<T> abstraction) {
            // The transaction implements every declared abstraction itself, so a supported request
            // returns this same object.
            if (abstraction.isInstance(this)) {
                return Result.ok(abstraction.cast(this));
            }
            return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, mId + " does not offer " + abstraction.getSimpleName()));
        }

        @Override
        public Result<Iterator<DTO>, DSErr> query(DSQuery.Query query) {
            DSQuery.Filter filter = query.getFilter();
            Optional<Id> id = filter.getValue(DTId.class);
            Optional<Path> path = filter.getValue(DTPath.class);
            Optional<Id> parentId = filter.getValue(DTParentId.class);
            Optional<Path> parentPath = filter.getValue(DTParentPath.class);
            List<DTO> found = new ArrayList<>();
            // An id or path filter takes precedence over parent filters. An id from another data
            // source gives an empty result rather than an error.
            if (id.isPresent() || path.isPresent()) {
                if (id.isPresent() && !mId.equals(id.get().getDataSourceId())) {
                    return Result.ok(new DS.ListIterator<>(found));
                }
                DTO dto = entry(id.isPresent() ? toPath(id.get()) : path.get());
                if (dto != null) {
                    found.add(dto);
                }
            } else if (parentId.isPresent() || parentPath.isPresent()) {
                Path dir = parentId.isPresent() ? toPath(parentId.get()) : parentPath.get();
                // A parent that is neither an explicit nor an implied folder is reported as
                // ResourceNotFound instead of an empty list.
                if (!isDirectory(dir)) {
                    return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "not a folder: " + dir));
                }
                found.addAll(children(dir));
            } else {
                return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, mId + " needs an id or path (of the parent) to query"));
            }
            // The collected entries go through query.apply before they are wrapped for iteration.
            return Result.ok(new DS.ListIterator<>(query.apply(found)));
        }

        @Override
        public <T> Result<T, DSErr> read(Path path, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> operation) {
            // Only file keys are readable: the root and folders give ResourceNotFound. Through
            // lookup, content written earlier in this transaction is visible.
            String hash = path.isRoot() ? null : lookup(key(path));
            if (hash == null) {
                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "not a file: " + path));
            }
            // The stream is closed as soon as the operation returns, so the operation must finish
            // reading inside it.
            try (InputStream in = mWiz.openBlob(hash)) {
                return operation.apply(in);
            } catch (IOException e) {
                return Result.err(DSErr.channelIoErr("failed to read", e, mId, path));
            }
        }

        @Override
        public <T> Result<T, DSErr> read(Id id, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> operation) {
            return read(toPath(id), operation);
        }

        @Override
        public <T> Result<T, DSErr> write(Path path, ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> operation) {
            if (path.isRoot()) {
                return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "cannot write the root"));
            }
            // The whole content is buffered in memory before it is stored.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                Result<T, DSErr> res = operation.apply(bos);
                // An error from the operation leaves mChanges untouched, so the path keeps its
                // previous content.
                if (res.hasErr()) {
                    return res;
                }
                String k = key(path);
                mChanges.put(k, mWiz.writeBlob(bos.toByteArray()));
                // Writing where a folder marker exists removes the marker, so entry reports a file
                // at that path.
                if (lookup(k + DIR_SUFFIX) != null) {
                    mChanges.put(k + DIR_SUFFIX, null);
                }
                return res;
            } catch (IOException e) {
                return Result.err(DSErr.channelIoErr("failed to write", e, mId, path));
            }
        }

        @Override
        public <T> Result<T, DSErr> write(Id id, ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> operation) {
            return write(toPath(id), operation);
        }

        /**
         * Removes a file or a folder with all it holds; a missing path counts as removed.
         */
        @Override
        public Result<None, DSErr> delete(Path path) {
            if (path.isRoot()) {
                // Deleting the root marks every visible key removed, which empties the branch at
                // commit.
                for (String k : view().keySet()) {
                    mChanges.put(k, null);
                }
                return Result.none();
            }
            String k = key(path);
            // Example: deleting "a" with the keys "a", "a/", "a/x" and "ab" removes the first
            // three and keeps "ab". A path matching nothing leaves mChanges unchanged and still
            // succeeds.
            for (String e : view().keySet()) {
                if (e.equals(k) || e.startsWith(k + DIR_SUFFIX)) {
                    mChanges.put(e, null);
                }
            }
            return Result.none();
        }

        @Override
        public Result<None, DSErr> delete(Id id) {
            return delete(toPath(id));
        }

        @Override
        public Result<None, DSErr> createDirectory(Path path) {
            // An explicit or implied folder already counts as created, so the call is idempotent.
            if (path.isRoot() || isDirectory(path)) {
                return Result.none();
            }
            if (lookup(key(path)) != null) {
                return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "a file is in the way: " + path));
            }
            try {
                // The marker's value is the hash of empty content.
                mChanges.put(key(path) + DIR_SUFFIX, mWiz.writeBlob(new byte[0]));
                return Result.none();
            } catch (IOException e) {
                return Result.err(DSErr.channelIoErr("failed to create folder", e, mId, path));
            }
        }

        @Override
        public Result<None, DSErr> move(Path source, Path destination, CopyOption... options) {
            boolean replace = false;
            for (CopyOption o : options) {
                replace |= o == CopyOption.ReplaceExisting;
            }
            // The source may be a file or a folder, either explicit or implied.
            if (entry(source) == null) {
                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "nothing at " + source));
            }
            if (entry(destination) != null) {
                if (!replace) {
                    return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "already there: " + destination));
                }
                // Without this check, the delete below would remove the source itself. Without
                // ReplaceExisting, the same path is refused at the previous check.
                if (key(source).equals(key(destination))) {
                    return Result.none();
                }
                delete(destination);
            }
            String from = key(source);
            String to = key(destination);
            // Each key at or below the source is removed and re-added under the destination with
            // the same hash, so no content is copied. Example: moving "a" to "b" turns "a/x" into
            // "b/x". Missing parent folders of the destination are not created.
            for (Map.Entry<String, String> e : view().entrySet()) {
                String k = e.getKey();
                if (k.equals(from) || k.startsWith(from + DIR_SUFFIX)) {
                    mChanges.put(k, null);
                    mChanges.put(to + k.substring(from.length()), e.getValue());
                }
            }
            return Result.none();
        }

        @Override
        public Result<Id, DSErr> getId(Path path) {
            // No existence check: any path gets an id.
            return Result.ok(Id.create(mId, path));
        }

        @Override
        public Result<Path, DSErr> getPath(Id id) {
            // Ids of other data sources are refused before being turned into a path.
            if (!mId.equals(id.getDataSourceId())) {
                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "not an id of " + mId + ": " + id));
            }
            return Result.ok(toPath(id));
        }

        /**
         * Adds a hook that gets a snapshot of every later commit of this data source.
         */
        @Override
        public Result<None, DSErr> add(Procedure<Snapshot> hook) {
            // The hook goes on the data source's shared list right away, so it sees every later
            // commit from any transaction, even if this transaction ends in an error.
            mCommitHooks.add(hook);
            return Result.none();
        }

        /**
         * Makes the state of the snapshot's commit the state of this transaction, so it is
         * committed as the newest state (the history stays).
         */
        @Override
        public Result<None, DSErr> reverseCommit(Snapshot snapshot) {
            try {
                // Unreadable or unknown snapshot ids arrive as IOException or
                // IllegalArgumentException and are both reported as ResourceNotFound.
                Map<String, String> old = mWiz.readCommit(snapshot.getId()).getTree();
                // Removing the visible keys that are absent from the old tree, then putting all
                // old entries, makes this transaction's view equal the old tree. Keys that other
                // transactions commit after this one began are not in the view, so a non-strict
                // commit keeps them.
                for (String k : view().keySet()) {
                    if (!old.containsKey(k)) {
                        mChanges.put(k, null);
                    }
                }
                mChanges.putAll(old);
                return Result.none();
            } catch (IOException | IllegalArgumentException e) {
                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "no commit " + snapshot.getId(), e));
            }
        }
    }

    @Override
    public String toString() {
        // Shows the id and the repository, for logs and messages.
        return "WIZDataSource{" + mId + ", " + mWiz + "}";
    }
}
