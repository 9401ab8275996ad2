/*
 * Presents the part of another data source below a root Path as a data source of its own. The
 * constructor requires the delegate to guarantee the DTPath and DTParentPath projections. It wraps
 * the delegate in a pipe that merges incoming paths and parent paths with the root and makes
 * outgoing ones relative to it. Seven path abstractions, from mkdir and delete to transaction
 * roots and the mirrored local file system, are replaced by wrappers built from this instance and
 * the delegate's implementation. execute forwards every transaction to that pipe.
 */
package std.datasource.implementations;

import std.Function;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTParentPath;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSPathDelete;
import std.datasource.abstractions.ds.DSPathMirroredLocalFileSystem;
import std.datasource.abstractions.ds.DSPathMkDir;
import std.datasource.abstractions.ds.DSPathMove;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSPathTransactionRoot;
import std.datasource.abstractions.ds.DSPathWrite;
import std.datasource.cts.Capabilities;

@Deprecated
public class VFSSubPath implements DataSource {
    private final String mId;
    private final DataSource mSubPathDelegate;
    /**
     * Package-private so the wrapper abstractions created in the constructor can read the root.
     */
    final Path mRoot;

    /**
     * @param id         The id of this datasource
     * @param delegate   The parent datasource this will be mapped to
     * @param rootInTree Current  tree root
     */
    public VFSSubPath(String id, DataSource delegate, Path rootInTree) {
        // Only Guaranteed availability passes, and the exception is thrown before any field is
        // assigned.
        Capabilities dsCaps = DS.getCapabilities(delegate).get();
        if (!dsCaps.hasProjection(Capabilities.AvailabilityCategory.Guaranteed, DTPath.class) ||
                !dsCaps.hasProjection(Capabilities.AvailabilityCategory.Guaranteed, DTParentPath.class)) {
            throw new IllegalArgumentException("the given datasource does not support path or parentPath: " + delegate);
        }

        String delegateId = delegate.getId();
        mId = id;
        mRoot = rootInTree;

        PipedDataSourceBuilder ds = PipedDataSourceBuilder.createPipe(delegate);
        // Each field gets a pair of mappings. The in-mapping combines the caller's value with
        // mRoot before the delegate sees it, and the out-mapping takes mRoot back off results.
        // Changing one side alone would make paths read back differently from how they were
        // written.
        ds.pipeInField(DTPath.class, path -> Path.merge(mRoot, path));
        ds.pipeOutField(DTPath.class, path -> path.relativeTo(mRoot));
        ds.pipeInField(DTParentPath.class, parentPath -> Path.merge(mRoot, parentPath));
        ds.pipeOutField(DTParentPath.class, path -> path.relativeTo(mRoot));
        ds.pipeAbstraction(DSPathMkDir.class, dsParent -> new VFSSubPathMkDir(this, dsParent));
        ds.pipeAbstraction(DSPathDelete.class, dsParent -> new VFSSubPathDelete(this, dsParent));
        ds.pipeAbstraction(DSPathMove.class, dsParent -> new VFSSubPathMove(this, dsParent));
        ds.pipeAbstraction(DSPathRead.class, dsParent -> new VFSSubPathRead(this, dsParent));
        ds.pipeAbstraction(DSPathWrite.class, dsParent -> new VFSSubPathWrite(this, dsParent));
        ds.pipeAbstraction(DSPathTransactionRoot.class, dsParent -> new VFSSubPathTransactionRoot(this, dsParent));
        ds.pipeAbstraction(DSPathMirroredLocalFileSystem.class, dsParent -> new VFSSubPathMirroredLocalFileSystem(this, dsParent));
        mSubPathDelegate = ds.create();
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public <T> Result<T, DSErr> execute(IsolationLevel isolationLevel, Function<Result<T, DSErr>, DataSourceTransaction> callback) {
        return mSubPathDelegate.execute(isolationLevel, callback);
    }
}
