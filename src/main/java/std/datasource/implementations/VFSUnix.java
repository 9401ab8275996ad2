/*
 * Exposes the local file system as a DataSource with the id "local-fs" and declares its queries,
 * isolation levels, abstractions and projections in a Capabilities set built once in the
 * constructor. execute hands callers one of two transaction objects created up front, each given
 * this instance, and shared by every call. The static helpers turn Files into ids and paths, build
 * DTOs from Files through FileAdapter, and delete, create directories, move, read and write. Most
 * failures come back as DSErr results. Writes go through a temp file and renames, so the target is
 * replaced only after the new content is synced.
 */
package std.datasource.implementations;

import io.Streams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import std.ExceptionalFunction;
import std.Function;
import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTParentPath;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSIdCreate;
import std.datasource.abstractions.ds.DSIdDelete;
import std.datasource.abstractions.ds.DSIdMkDir;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSIdWrite;
import std.datasource.abstractions.ds.DSPathDelete;
import std.datasource.abstractions.ds.DSPathId;
import std.datasource.abstractions.ds.DSPathMkDir;
import std.datasource.abstractions.ds.DSPathMove;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSPathTransactionRoot;
import std.datasource.abstractions.ds.DSPathWrite;
import std.datasource.abstractions.ds.DSPathWriteFSync;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterIdChildren;
import std.datasource.cts.queries.QueryByFilterPath;
import std.datasource.cts.queries.QueryByFilterPathChildren;

public class VFSUnix implements DataSource {
    /**
     * Copy-on-write so callbacks can be added while another thread iterates the list. getCallbacks
     * hands out this live list, not a copy.
     */
    private final List<VFSUnixCallback> mCallbacks = new CopyOnWriteArrayList<>();

    public interface VFSUnixCallback {
        void onAfterDelete(Path parent);

        void onAfterWrite(Path parent);

        void onAfterRead(Path parent);
    }

    public VFSUnix() {
        this(new ProviderLocalChildrenVFSUnix());
    }

    public VFSUnix(IProviderLocalChildren localChildren) {
        // Created once and reused by every execute call, so any state these objects keep is shared
        // by all callers.
        mNoneTransaction = new VFSUnixNoneVFSTransaction(this, localChildren);
        mSerializableTransaction = new VFSUnixSerializableVFSTransaction(this);
        mTransactionsRoots = new CopyOnWriteArrayList<>();

        Capabilities.CapabilitiesBuilder cap = Capabilities.CapabilitiesBuilder.declare();
        //ds queries

        cap.addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterId.class)));
        cap.addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterIdChildren.class)));
        cap.addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterPath.class)));
        cap.addQuery(Capabilities.Cap.guaranteed(Queries.getMaster(QueryByFilterPathChildren.class)));

        //isolation levels
        cap.addIsolation(Capabilities.Cap.guaranteed(IsolationLevel.None));
        // The only isolation level declared optional; every other capability here is guaranteed.
        cap.addIsolation(Capabilities.Cap.optional(IsolationLevel.Serializable, "only if you have configured a transaction root and your transaction is within that root"));

        //abstractions
        cap.addAbstraction(Capabilities.Cap.guaranteed(DSPathRead.class));
        cap.addAbstraction(Capabilities.Cap.guaranteed(DSPathMkDir.class));
        cap.addAbstraction(Capabilities.Cap.guaranteed(DSPathDelete.class));
        cap.addAbstraction(Capabilities.Cap.guaranteed(DSPathMove.class));
        cap.addAbstraction(Capabilities.Cap.guaranteed(DSPathId.class));
        cap.addAbstraction(Capabilities.Cap.guaranteed(DSPathWrite.class));
        cap.addAbstraction(Capabilities.Cap.guaranteed(DSPathWriteFSync.class));
        cap.addAbstraction(Capabilities.Cap.guaranteed(DSPathTransactionRoot.class));
        cap.addAbstraction(Capabilities.Cap.guaranteed(DSIdCreate.class));
        cap.addAbstraction(Capabilities.Cap.guaranteed(DSIdRead.class));
        cap.addAbstraction(Capabilities.Cap.guaranteed(DSIdWrite.class));
        cap.addAbstraction(Capabilities.Cap.guaranteed(DSIdDelete.class));
        cap.addAbstraction(Capabilities.Cap.guaranteed(DSIdMkDir.class));

        //dtos
        cap.addProjection(Capabilities.Cap.guaranteed(DTId.class));
        cap.addProjection(Capabilities.Cap.guaranteed(DTParentId.class));
        cap.addProjection(Capabilities.Cap.guaranteed(DTPath.class));
        cap.addProjection(Capabilities.Cap.guaranteed(DTParentPath.class));
        cap.addProjection(Capabilities.Cap.guaranteed(DTLastMod.class));
        cap.addProjection(Capabilities.Cap.guaranteed(DTEntryType.class));
        cap.addProjection(Capabilities.Cap.guaranteed(DTRevision.class));
        cap.addProjection(Capabilities.Cap.guaranteed(DTDisplayName.class));

        //some types which could be implemented by a host os
        cap.addProjection(Capabilities.Cap.guaranteed(DTLocalFile.class));
        cap.addProjection(Capabilities.Cap.guaranteed(DTBlobSize.class));

        mCapabilities = cap.create();
    }

    List<VFSUnix.VFSUnixCallback> getCallbacks() {
        return mCallbacks;
    }


    /**
     * Create an id from a given file and a given id implementing its parent
     */
    public static Id createFromFile(String dsId, File file) {
        // Walks from the file up to the file-system root, prepending each name so the list ends
        // root-first. For /home/u/x.txt the names are x.txt, u and home, then "/", whose empty
        // name is skipped, giving [home, u, x.txt]. A relative File is not resolved, so a/b gives
        // [a, b], and the root "/" alone yields the empty id below.
        LinkedList<String> ids = new LinkedList<>();
        while (file != null) {
            if (file.getName().length() > 0) {
                ids.addFirst(file.getName());
            }
            file = file.getParentFile();
        }

        if (ids.size() == 0) {
            return Id.createEmpty(dsId);
        }
        return Id.create(dsId, ids.toArray(new String[0]));
    }

    /**
     * Delete a given file
     */
    public static Result<None, DSErr> delete(File f) {
        // A missing file counts as deleted, so repeated deletes succeed.
        if (!f.exists()) {
            return Result.none();
        }
        if (f.isDirectory()) {
            File[] files = f.listFiles();
            if (files != null) {
                // Children are removed depth-first and their results ignored. A child that stays
                // behind keeps f non-empty, so f.delete() fails and the exists check below reports
                // it.
                for (File file : files) {
                    delete(file);
                }
            }
            f.delete();
        } else {
            f.delete();
        }

        // Success is judged by whether f is gone afterwards, not by delete()'s return value.
        if (f.exists()) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceLocked, "unable to delete " + f));
        }

        return Result.none();
    }

    public static Result<None, DSErr> mkdirs(File f) {
        // An existing directory is accepted as is. Anything else at this location, such as a
        // regular file, is deleted first so mkdirs can put a directory there; delete() on a
        // missing path just returns false.
        if (f.isDirectory()) {
            return Result.none();
        }
        f.delete();
        if (f.exists()) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceLocked, "unable to delete " + f));
        }
        f.mkdirs();
        // mkdirs also creates missing parents. A path that still doesn't exist is reported as
        // PermissionDenied, whatever the cause.
        if (!f.exists()) {
            return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "unable to create " + f));
        }

        return Result.none();
    }

    static class FileAdapter {
        private final DTO mDTO;

        public FileAdapter(DataSource ds, File file) {
            // Every projection is computed eagerly from one File. The path comes from
            // createFromFile with this data source's id, and the ids and parent path are derived
            // from it.
            Path path = VFSUnix.createFromFile(ds.getId(), file).toPath();
            DTOBuilder builder = DTO.define(ds.getId());
            builder.put(DTPath.class, new DTPath(path));
            builder.put(DTParentPath.class, new DTParentPath(path.getParent().get()));
            builder.put(DTParentId.class, new DTParentId(Id.create(ds.getId(), path.getParent().get())));
            builder.put(DTLocalFile.class, new DTLocalFile(file));
            builder.put(DTEntryType.class, DTEntryType.fromFile(file));
            builder.put(DTLastMod.class, new DTLastMod(file.lastModified()));
            builder.put(DTId.class, new DTId(Id.create(ds.getId(), path)));
            builder.put(DTDisplayName.class, new DTDisplayName(file.getName()));
            builder.put(DTBlobSize.class, new DTBlobSize(file.length()));
            {
                // Folds lastModified and length into one long in hashCode style, so a change in
                // either usually changes the revision. Example: lastModified 1000 and length 10
                // give (1000 ^ 0) * 31 + (10 ^ 0) = 31010, hex "7922". Overflow wraps, and a
                // negative result prints as 16 hex digits because toHexString treats it as
                // unsigned.
                long revision = file.lastModified();
                revision = (revision ^ (revision >>> 32)) * 31 + (file.length() ^ (file.length() >>> 32));
                builder.put(DTRevision.class, new DTRevision(Long.toHexString(revision)));
            }
            mDTO = builder.create();
        }

        DTO getDTO() {
            return mDTO;
        }
    }

    /**
     * Create a DS path from a file
     */
    public static Path createFromFile(File createFrom) {
        // The fixed ds id "none" only serves to build the Id that toPath converts.
        return createFromFile("none", createFrom).toPath();
    }

    /**
     * The returned streams ignore close(), so a consumer that closes its stream leaves the file
     * stream open. read and write close it themselves, and write can still flush and sync after
     * the consumer returns.
     */
    private static InputStream protect(InputStream is) {
        return new Streams.DelegatedInputStream(is) {
            @Override
            public void close() throws IOException {
                //doing nothing
            }
        };
    }

    private static OutputStream protect(OutputStream os) {
        return new Streams.DelegatedOutputStream(os) {
            @Override
            public void close() throws IOException {
                //doing nothing
            }
        };
    }

    public static <Res> Result<Res, DSErr> write(File file, ExceptionalFunction<Result<Res, DSErr>, OutputStream, IOException> dataConsumer) {
        // A directory at the target is removed, its result ignored, so the final rename can place
        // a file there.
        if (file.isDirectory()) {
            delete(file);
        }

        File parentDir = file.getParentFile();
        // If creating the parents fails, opening the temp file below throws and the outer catch
        // reports it.
        if (!parentDir.exists()) {
            parentDir.mkdirs();
        }

        //adaptive copy on write
        File tmp_src = new File(parentDir, UUID.randomUUID().toString());

        try {
            FileOutputStream fos = new FileOutputStream(tmp_src);

            try {
                Result<Res, DSErr> dsErrResult = dataConsumer.apply(protect(fos));
                if (dsErrResult.hasErr()) {
                    // A failed consumer leaves the target untouched, as a thrown one does.
                    tmp_src.delete();
                    return dsErrResult;
                }

                fos.flush();
                // Data is forced to disk before any rename, so the target is only ever replaced by
                // fully synced content.
                fos.getFD().sync();
                fos.close();

                File tmp_dst = new File(parentDir, UUID.randomUUID().toString());

                // The old file is moved aside rather than deleted, so it can be restored if the
                // next rename fails. With no old file, tmp_dst never exists, and the restore and
                // delete below do nothing.
                if (file.exists()) {
                    if (!file.renameTo(tmp_dst)) {
                        tmp_src.delete();
                        return Result.err(DSErr.channelIoErrOther("COW: unable pseudo-delete dst: " + file + "->" + tmp_dst, "local-fs", Path.fromFile(file)));
                    }
                }

                if (!tmp_src.renameTo(file)) {
                    tmp_src.delete();
                    tmp_dst.renameTo(file);
                    return Result.err(DSErr.channelIoErrOther("COW: unable to complete: " + tmp_src + "->" + file, "local-fs", Path.fromFile(file)));
                }

                tmp_dst.delete();

                return dsErrResult;
            } catch (IOException e) {
                tmp_src.delete();
                return Result.err(DSErr.channelIoErr("the consumer failed to apply", e, "local-fs", Path.fromFile(file)));
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            tmp_src.delete();
            return Result.err(DS.mapDSErr(e, "failed to write data: " + file, "local-fs", Path.fromFile(file)));
        }
    }

    public static <Res> Result<Res, DSErr> read(File file, ExceptionalFunction<Result<Res, DSErr>, InputStream, IOException> dataConsumer) {
        // isFile is false for missing paths and directories alike, so both are reported as
        // ResourceNotFound.
        if (!file.isFile()) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "not a file: " + file.toString()));
        }

        try {
            FileInputStream fis = new FileInputStream(file);
            try {
                // The consumer's Result is returned unchanged. fis is still closed in finally,
                // because closing the protected wrapper does nothing.
                return dataConsumer.apply(protect(fis));
            } catch (IOException e) {
                return Result.err(DSErr.channelIoErr("the consumer failed to apply", e, "local-fs", Path.fromFile(file)));
            } finally {
                fis.close();
            }
        } catch (IOException e) {
            // Covers failures opening the file and any IOException from the close in finally.
            return Result.err(DS.mapDSErr(e, "failed to read data: " + file.getAbsolutePath(), "local-fs", Path.fromFile(file)));
        }
    }

    public static Result<None, DSErr> move(File src, File dst, DSPathMove.CopyOption... options) {
        // Relies on File.renameTo alone, and any refusal is reported as PermissionDenied, whatever
        // the actual cause.
        if (src.renameTo(dst)) {
            return Result.none();
        } else {
            return Result.err(new DSErr(DSErr.DSErrType.PermissionDenied, "unable to rename/move " + src.toPath().toString() + " to " + dst.toPath().toString()));
        }
    }

    private final VFSUnixNoneVFSTransaction mNoneTransaction;
    private final VFSUnixSerializableVFSTransaction mSerializableTransaction;
    protected final List<Path> mTransactionsRoots;
    private final Capabilities mCapabilities;

    public Capabilities getCapabilities() {
        return mCapabilities;
    }

    @Override
    public <T> Result<T, DSErr> execute(IsolationLevel isolationLevel, Function<Result<T, DSErr>, DataSourceTransaction> callback) {
        // Default is served like None. Any other level returns an invalid-isolation error without
        // running the callback.
        if (isolationLevel == IsolationLevel.None) {
            return callback.apply(mNoneTransaction);
        } else if (isolationLevel == IsolationLevel.Serializable) {
            return callback.apply(mSerializableTransaction);
        } else if (isolationLevel == IsolationLevel.Default) {
            return callback.apply(mNoneTransaction);
        }
        return Result.err(DSErr.invalidIsolationLevel(isolationLevel));
    }

    @Override
    public String getId() {
        // The same literal names the channel in errors built by the static helpers above.
        return "local-fs";
    }
}
