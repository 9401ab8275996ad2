/*
 * Forwards the id writes of a sub source to its parent source, so each id the caller gives is
 * written below the sub source's root.
 */
package std.datasource.implementations;

import java.io.IOException;
import java.io.OutputStream;

import std.ExceptionalFunction;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSIdWrite;

/**
 * Writes ids of a {@link VFSSubId} below its root in the parent source.
 */
@SuppressWarnings("deprecation")
class VFSSubIdWrite implements DSIdWrite {
    private final VFSSubId mSub;
    private final DSIdWrite mParent;

    VFSSubIdWrite(VFSSubId sub, DSIdWrite parent) {
        mSub = sub;
        mParent = parent;
    }

    @Override
    public <T> Result<T, DSErr> write(Id id, ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> operation) {
        // The id is merged with the sub source's delegate id and root before the parent sees it;
        // the stream operation and the parent's result pass through unchanged.
        return mParent.write(Id.merge(mSub.mDelegateId, mSub.mRoot, id), operation);
    }
}
