/*
 * Wraps a plain VFSUnixNoneVFSTransaction so that each query and each path read, write, mkdir,
 * delete and move runs while holding the monitor of the VFSUnix object. Any code synchronizing on
 * that same VFSUnix, other serializable transactions of it included, waits until the running
 * operation returns. Only the path operations declared here are offered: ids, path-to-id mapping,
 * subsets and transaction roots of the plain transaction stay out of reach, and getAbstraction
 * reports them as a ProtocolError.
 */
package std.datasource.implementations;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import std.ExceptionalFunction;
import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSPathDelete;
import std.datasource.abstractions.ds.DSPathMkDir;
import std.datasource.abstractions.ds.DSPathMove;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSPathWrite;
import std.datasource.abstractions.ds.DSQuery;

/**
 * The Serializable transaction of {@link VFSUnix}: the path operations of the plain transaction,
 * each run under the lock of the file system, so they never overlap one another.
 */
class VFSUnixSerializableVFSTransaction implements DataSourceTransaction, DSPathRead, DSPathWrite, DSPathMkDir,
        DSPathDelete, DSPathMove {

    private final VFSUnix mVFS;
    private final VFSUnixNoneVFSTransaction mPlain;

    VFSUnixSerializableVFSTransaction(VFSUnix vfs) {
        mVFS = vfs;
        // The plain transaction gets the same VFSUnix, so callbacks and transaction roots are
        // shared, and a new children provider that lists with File.listFiles.
        mPlain = new VFSUnixNoneVFSTransaction(vfs, new ProviderLocalChildrenVFSUnix());
    }

    @Override
    public <T> Result<T, DSErr> getAbstraction(Class<T> abstraction) {
        // Checked against this wrapper, not the plain transaction, so only the interfaces this
        // class declares are offered.
        if (abstraction.isInstance(this)) {
            return Result.ok(abstraction.cast(this));
        }
        return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "serializable local-fs transactions do not offer " + abstraction.getSimpleName()));
    }

    @Override
    public Result<Iterator<DTO>, DSErr> query(DSQuery.Query query) {
        // The lock covers the whole plain query, callbacks and filtering included; the returned
        // iterator is walked after the lock is released.
        synchronized (mVFS) {
            return mPlain.query(query);
        }
    }

    @Override
    public <T> Result<T, DSErr> read(Path path, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> operation) {
        // The lock also covers the caller's operation on the stream, so a slow operation holds up
        // every other locked call.
        synchronized (mVFS) {
            return mPlain.read(path, operation);
        }
    }

    @Override
    public <T> Result<T, DSErr> write(Path path, ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> operation) {
        // The lock covers the caller's stream operation and the callbacks notified after the
        // write.
        synchronized (mVFS) {
            return mPlain.write(path, operation);
        }
    }

    @Override
    public Result<None, DSErr> createDirectory(Path path) {
        synchronized (mVFS) {
            return mPlain.createDirectory(path);
        }
    }

    @Override
    public Result<None, DSErr> delete(Path path) {
        synchronized (mVFS) {
            return mPlain.delete(path);
        }
    }

    @Override
    public Result<None, DSErr> move(Path source, Path destination, CopyOption... options) {
        // The backup, the move and the notifications of a replacing move happen as one step for
        // other locked callers.
        synchronized (mVFS) {
            return mPlain.move(source, destination, options);
        }
    }
}
