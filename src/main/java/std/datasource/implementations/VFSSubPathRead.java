/*
 * Forwards the path reads of a sub source to its parent source, so each path the caller gives is
 * read below the sub source's root.
 */
package std.datasource.implementations;

import java.io.IOException;
import java.io.InputStream;

import std.ExceptionalFunction;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSPathRead;

/**
 * Reads paths of a {@link VFSSubPath} below its root in the parent source.
 */
@SuppressWarnings("deprecation")
class VFSSubPathRead implements DSPathRead {
    private final VFSSubPath mSub;
    private final DSPathRead mParent;

    VFSSubPathRead(VFSSubPath sub, DSPathRead parent) {
        mSub = sub;
        mParent = parent;
    }

    @Override
    public <T> Result<T, DSErr> read(Path path, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> operation) {
        // The path is merged with the sub source's root before the parent sees it; the operation
        // and the parent's result pass through unchanged.
        return mParent.read(Path.merge(mSub.mRoot, path), operation);
    }
}
