/*
 * Forwards the moves of a sub source to its parent source, with both paths placed below the sub
 * source's root.
 */
package std.datasource.implementations;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSPathMove;

/**
 * Moves paths of a {@link VFSSubPath} below its root in the parent source.
 */
@SuppressWarnings("deprecation")
class VFSSubPathMove implements DSPathMove {
    private final VFSSubPath mSub;
    private final DSPathMove mParent;

    VFSSubPathMove(VFSSubPath sub, DSPathMove parent) {
        mSub = sub;
        mParent = parent;
    }

    @Override
    public Result<None, DSErr> move(Path source, Path destination, CopyOption... options) {
        // Source and destination are each merged with the same root; the copy options reach the
        // parent as given.
        return mParent.move(Path.merge(mSub.mRoot, source), Path.merge(mSub.mRoot, destination), options);
    }
}
