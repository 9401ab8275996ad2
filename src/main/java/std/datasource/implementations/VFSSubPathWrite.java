/*
 * Forwards the path writes of a sub source to its parent source, so each path the caller gives is
 * written below the sub source's root.
 */
package std.datasource.implementations;

import java.io.IOException;
import java.io.OutputStream;

import std.ExceptionalFunction;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSPathWrite;

/**
 * Writes paths of a {@link VFSSubPath} below its root in the parent source.
 */
@SuppressWarnings("deprecation")
class VFSSubPathWrite implements DSPathWrite {
    private final VFSSubPath mSub;
    private final DSPathWrite mParent;

    VFSSubPathWrite(VFSSubPath sub, DSPathWrite parent) {
        mSub = sub;
        mParent = parent;
    }

    @Override
    public <T> Result<T, DSErr> write(Path path, ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> operation) {
        // The path is merged with the sub source's root before the parent sees it; the stream
        // operation and the parent's result pass through unchanged.
        return mParent.write(Path.merge(mSub.mRoot, path), operation);
    }
}
