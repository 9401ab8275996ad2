package std.datasource.implementations;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSPathDelete;

/**
 * Deletes paths of a {@link VFSSubPath} below its root in the parent source.
 */
@SuppressWarnings("deprecation")
class VFSSubPathDelete implements DSPathDelete {
    private final VFSSubPath mSub;
    private final DSPathDelete mParent;

    VFSSubPathDelete(VFSSubPath sub, DSPathDelete parent) {
        mSub = sub;
        mParent = parent;
    }

    @Override
    public Result<None, DSErr> delete(Path path) {
        return mParent.delete(Path.merge(mSub.mRoot, path));
    }
}
