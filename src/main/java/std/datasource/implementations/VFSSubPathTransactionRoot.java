/*
 * Forwards transaction roots declared on a sub source to its parent source, with each root placed
 * below the sub source's root.
 */
package std.datasource.implementations;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSPathTransactionRoot;

/**
 * Declares transaction roots of a {@link VFSSubPath} below its root in the parent source.
 */
@SuppressWarnings("deprecation")
class VFSSubPathTransactionRoot implements DSPathTransactionRoot {
    private final VFSSubPath mSub;
    private final DSPathTransactionRoot mParent;

    VFSSubPathTransactionRoot(VFSSubPath sub, DSPathTransactionRoot parent) {
        mSub = sub;
        mParent = parent;
    }

    @Override
    public Result<None, DSErr> addTransactionRoot(Path root) {
        // The given root is relative to the sub source; the parent records the merged path, not
        // the caller's.
        return mParent.addTransactionRoot(Path.merge(mSub.mRoot, root));
    }
}
