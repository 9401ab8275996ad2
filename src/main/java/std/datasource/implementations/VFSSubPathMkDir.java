package std.datasource.implementations;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSPathMkDir;

/**
 * Creates directories of a {@link VFSSubPath} below its root in the parent source.
 */
@SuppressWarnings("deprecation")
class VFSSubPathMkDir implements DSPathMkDir {
    private final VFSSubPath mSub;
    private final DSPathMkDir mParent;

    VFSSubPathMkDir(VFSSubPath sub, DSPathMkDir parent) {
        mSub = sub;
        mParent = parent;
    }

    @Override
    public Result<None, DSErr> createDirectory(Path path) {
        return mParent.createDirectory(Path.merge(mSub.mRoot, path));
    }
}
