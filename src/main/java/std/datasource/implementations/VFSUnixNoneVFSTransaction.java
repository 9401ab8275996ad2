/*
 * Serves VFSUnix's data source operations directly on local files: paths and ids become File
 * objects resolved against "/", and most operations call the static helpers of VFSUnix. Queries
 * either look up one entry or list one directory through the children provider, then leave
 * filtering and sorting to the query. Writes, deletes and moves report the parent directory of the
 * touched file to every callback of the VFSUnix, and a directory listing reports the listed
 * directory. Transaction roots go into the VFSUnix's own list, so they are visible to anything
 * holding that VFSUnix.
 */
package std.datasource.implementations;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import std.ExceptionalFunction;
import std.None;
import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTParentPath;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSIdCreate;
import std.datasource.abstractions.ds.DSIdDelete;
import std.datasource.abstractions.ds.DSIdMirroredLocalFileSystem;
import std.datasource.abstractions.ds.DSIdMkDir;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSIdWrite;
import std.datasource.abstractions.ds.DSPathDelete;
import std.datasource.abstractions.ds.DSPathId;
import std.datasource.abstractions.ds.DSPathMirroredLocalFileSystem;
import std.datasource.abstractions.ds.DSPathMkDir;
import std.datasource.abstractions.ds.DSPathMove;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSPathSubSet;
import std.datasource.abstractions.ds.DSPathTransactionRoot;
import std.datasource.abstractions.ds.DSPathWrite;
import std.datasource.abstractions.ds.DSPathWriteFSync;
import std.datasource.abstractions.ds.DSQuery;

/**
 * The transaction of {@link VFSUnix} without isolation: every operation goes straight to the
 * local file system. Paths and the segments of ids are absolute paths of files.
 */
@SuppressWarnings("deprecation")
class VFSUnixNoneVFSTransaction implements DataSourceTransaction, DSPathRead, DSPathWrite, DSPathWriteFSync, DSPathMkDir,
        DSPathDelete, DSPathMove, DSPathId, DSPathTransactionRoot, DSPathSubSet, DSPathMirroredLocalFileSystem,
        DSIdCreate, DSIdRead, DSIdWrite, DSIdDelete, DSIdMkDir, DSIdMirroredLocalFileSystem {

    /**
     * Gives the callbacks, the source id and the list of transaction roots used below.
     */
    private final VFSUnix mVFS;
    /**
     * Lists directories for query; a null array from it is reported as PermissionDenied.
     */
    private final IProviderLocalChildren mChildren;

    VFSUnixNoneVFSTransaction(VFSUnix vfs, IProviderLocalChildren children) {
        mVFS = vfs;
        mChildren = children;
    }

    /**
     * Resolves the path against the file system root, as the class treats paths as absolute file
     * paths.
     */
    static File toFile(Path path) {
        return path.toFile(new File("/"));
    }

    /**
     * Goes through the id's path, so an id and the path it maps to name the same file.
     */
    static File toFile(Id id) {
        return id.toPath().toFile(new File("/"));
    }

    /**
     * Any interface this class implements is granted by returning this same object; any other type
     * is a ProtocolError naming it.
     */
    @Override
    public <T> Result<T, DSErr> getAbstraction(Class<T> abstraction) {
        if (abstraction.isInstance(this)) {
            return Result.ok(abstraction.cast(this));
        }
        return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "local-fs does not offer " + abstraction.getSimpleName()));
    }

    /**
     * @return the DTO of the file, with its mime type for regular files
     */
    private DTO dto(File f) {
        // The base DTO comes from VFSUnix's file adapter; only the mime type is added here.
        final DTO dto = new VFSUnix.FileAdapter(mVFS, f).getDTO();
        // Directories keep the adapter's DTO as it is; other files get a mime type guessed from
        // the file name alone, never from the content.
        if (f.isDirectory()) {
            return dto;
        }
        return DTOBuilder.define(dto).put(DTMimeType.class, new DTMimeType(DTMimeType.MimeType.guess(f.getName()))).create();
    }

    /**
     * Lists the directory or reads the single entry the filter names (by id or path of the entry
     * or of its parent), then applies the whole filter and the sorting.
     */
    @Override
    public Result<Iterator<DTO>, DSErr> query(DSQuery.Query query) {
        // Only the id, path, parent id and parent path of the filter decide which files are read;
        // the rest of the filter is applied by query.apply at the end.
        final DSQuery.Filter filter = query.getFilter();
        final List<DTO> found = new ArrayList<>();
        final Optional<Id> id = filter.getValue(DTId.class);
        final Optional<Path> path = filter.getValue(DTPath.class);
        final Optional<Id> parentId = filter.getValue(DTParentId.class);
        final Optional<Path> parentPath = filter.getValue(DTParentPath.class);
        // An entry's own id or path wins over any parent value; when both id and path are set, the
        // id is used.
        if (id.isPresent() || path.isPresent()) {
            final File f = id.isPresent() ? toFile(id.get()) : toFile(path.get());
            // A missing file gives an empty result, not an error.
            if (f.exists()) {
                found.add(dto(f));
            }
        } else if (parentId.isPresent() || parentPath.isPresent()) {
            // When both are set, the parent id wins over the parent path.
            final File dir = parentId.isPresent() ? toFile(parentId.get()) : toFile(parentPath.get());
            // A missing parent or a regular file given as parent is ResourceNotFound, found before
            // any listing is tried.
            if (!dir.isDirectory()) {
                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "not a directory: " + dir));
            }
            final File[] children = mChildren.listChildren(dir);
            if (children == null) {
                return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "cannot list " + dir));
            }
            // Each child's absolute parent is compared with dir: listing /a, a child /a/b keeps
            // its DTO, while a child whose parent is elsewhere gets /a as its parent id and parent
            // path.
            for (File c : children) {
                // an entry that the provider of children lists elsewhere (such as the device's
                // storage at the top) has the directory listed as its parent
                found.add(dir.equals(c.getAbsoluteFile().getParentFile()) ? dto(c) : DTOBuilder.define(dto(c))
                        .put(DTParentId.class, new DTParentId(VFSUnix.createFromFile(mVFS.getId(), dir)))
                        .put(DTParentPath.class, new DTParentPath(VFSUnix.createFromFile(dir))).create());
            }
            // Callbacks run only for a listing, not for a single-entry lookup, and before the
            // filter is applied.
            for (VFSUnix.VFSUnixCallback cb : mVFS.getCallbacks()) {
                cb.onAfterRead(VFSUnix.createFromFile(dir));
            }
        } else {
            return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "local-fs needs an id or path (of the parent) to query"));
        }
        // query.apply filters and sorts the collected list in memory; the iterator walks its
        // result.
        return Result.ok(new DS.ListIterator<>(query.apply(found)));
    }

    /**
     * Callbacks get the parent directory of the written file, not the file itself.
     */
    private void notifyWrite(File f) {
        for (VFSUnix.VFSUnixCallback cb : mVFS.getCallbacks()) {
            cb.onAfterWrite(VFSUnix.createFromFile(f.getAbsoluteFile().getParentFile()));
        }
    }

    /**
     * As with writes, callbacks get the parent directory of the deleted file.
     */
    private void notifyDelete(File f) {
        for (VFSUnix.VFSUnixCallback cb : mVFS.getCallbacks()) {
            cb.onAfterDelete(VFSUnix.createFromFile(f.getAbsoluteFile().getParentFile()));
        }
    }

    /**
     * Reads go straight to VFSUnix.read and notify no callback.
     */
    @Override
    public <T> Result<T, DSErr> read(Path path, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> operation) {
        return VFSUnix.read(toFile(path), operation);
    }

    @Override
    public <T> Result<T, DSErr> read(Id id, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> operation) {
        return VFSUnix.read(toFile(id), operation);
    }

    @Override
    public <T> Result<T, DSErr> write(Path path, ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> operation) {
        // notifyWrite runs before the result is looked at, so callbacks fire whether or not the
        // write succeeded.
        final File f = toFile(path);
        final Result<T, DSErr> res = VFSUnix.write(f, operation);
        notifyWrite(f);
        return res;
    }

    @Override
    public <T> Result<T, DSErr> write(Id id, ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> operation) {
        final File f = toFile(id);
        final Result<T, DSErr> res = VFSUnix.write(f, operation);
        notifyWrite(f);
        return res;
    }

    /**
     * mkdirs also creates missing parents; no callback is notified.
     */
    @Override
    public Result<None, DSErr> createDirectory(Path path) {
        return VFSUnix.mkdirs(toFile(path));
    }

    @Override
    public Result<None, DSErr> delete(Path path) {
        // Callbacks are notified whether or not the delete succeeded.
        final File f = toFile(path);
        final Result<None, DSErr> res = VFSUnix.delete(f);
        notifyDelete(f);
        return res;
    }

    @Override
    public Result<None, DSErr> delete(Id id) {
        final File f = toFile(id);
        final Result<None, DSErr> res = VFSUnix.delete(f);
        notifyDelete(f);
        return res;
    }

    /**
     * With ReplaceExisting, an existing destination other than the source is first renamed to a
     * hidden backup beside it; the backup is put back if the move fails and deleted if it
     * succeeds.
     */
    @Override
    public Result<None, DSErr> move(Path source, Path destination, CopyOption... options) {
        final File dst = toFile(destination);
        File backup = null;
        for (CopyOption o : options) {
            // Moving a file onto itself makes no backup; a repeated ReplaceExisting finds dst
            // already renamed away, so at most one backup is made.
            if (o == CopyOption.ReplaceExisting && dst.exists() && !dst.equals(toFile(source))) {
                // For a destination /a/b.txt the backup is /a/.b.txt followed by a dot and the
                // current nanoTime, in the same directory.
                backup = new File(dst.getAbsoluteFile().getParentFile(), "." + dst.getName() + "." + System.nanoTime());
                // If the destination cannot be set aside, nothing has been moved yet and the error
                // is returned at once.
                if (!dst.renameTo(backup)) {
                    return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "cannot replace " + dst));
                }
            }
        }
        // Missing parent directories of the destination are created before the move; an error from
        // mkdirs is returned as it is.
        final File parent = dst.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.exists()) {
            final Result<None, DSErr> mk = VFSUnix.mkdirs(parent);
            if (mk.hasErr()) {
                return mk;
            }
        }
        // VFSUnix.move gets the same options, ReplaceExisting included.
        final Result<None, DSErr> res = VFSUnix.move(toFile(source), dst, options);
        if (backup != null) {
            if (res.hasErr()) {
                // The displaced file goes back under the destination's name.
                backup.renameTo(dst);
            } else {
                VFSUnix.delete(backup);
            }
        }
        // The source's parent is notified as a delete and the destination's parent as a write,
        // whether or not the move succeeded.
        notifyDelete(toFile(source));
        notifyWrite(dst);
        return res;
    }

    /**
     * Never fails: the id is built from this file system's id and the path without touching the
     * disk.
     */
    @Override
    public Result<Id, DSErr> getId(Path path) {
        return Result.ok(Id.create(mVFS.getId(), path));
    }

    /**
     * Maps back through the id's own path, without touching the disk.
     */
    @Override
    public Result<Path, DSErr> getPath(Id id) {
        return Result.ok(id.toPath());
    }

    @Override
    public Result<None, DSErr> addTransactionRoot(Path root) {
        // Each root is recorded at most once; a duplicate still returns none.
        if (!mVFS.mTransactionsRoots.contains(root)) {
            mVFS.mTransactionsRoots.add(root);
        }
        return Result.none();
    }

    @Override
    public Result<DataSource, DSErr> subset(String id, Path root) {
        // The root directory, with its parents, is created before the subset is handed out; on
        // failure its error is cast to the subset's result type.
        final Result<None, DSErr> mk = createDirectory(root);
        if (mk.hasErr()) {
            return Result.castErr(mk);
        }
        return Result.ok(new VFSSubPath(id, mVFS, root));
    }
}
