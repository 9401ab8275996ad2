/*
 * Forwards the id reads of a sub source to its parent source, so each id the caller gives is read
 * below the sub source's root.
 */
package std.datasource.implementations;

import java.io.IOException;
import java.io.InputStream;

import std.ExceptionalFunction;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSIdRead;

/**
 * Reads ids of a {@link VFSSubId} below its root in the parent source.
 */
@SuppressWarnings("deprecation")
class VFSSubIdRead implements DSIdRead {
    private final VFSSubId mSub;
    private final DSIdRead mParent;

    VFSSubIdRead(VFSSubId sub, DSIdRead parent) {
        mSub = sub;
        mParent = parent;
    }

    @Override
    public <T> Result<T, DSErr> read(Id id, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> operation) {
        // The id is merged with the sub source's delegate id and root before the parent sees it;
        // the operation and the parent's result pass through unchanged.
        return mParent.read(Id.merge(mSub.mDelegateId, mSub.mRoot, id), operation);
    }
}
