/*
 * Presents the part of another data source below a root Id as a data source of its own. The
 * constructor requires the delegate to guarantee the DTId and DTParentPath projections and the
 * DSPathId abstraction. It then wraps the delegate in a pipe that rewrites ids and parent ids on
 * the way in and out. The mkdir, read, write and mirrored-local-file-system abstractions are
 * replaced by wrappers that receive this instance and the delegate's own implementation. getId
 * returns the given id, and execute forwards every transaction to the pipe.
 */
package std.datasource.implementations;

import std.Function;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTParentPath;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSIdMirroredLocalFileSystem;
import std.datasource.abstractions.ds.DSIdMkDir;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSIdWrite;
import std.datasource.abstractions.ds.DSPathId;
import std.datasource.cts.Capabilities;

/**
 * Create a subid projection of any datasource, any request is proxied and mapped to the parent datasource
 */
@Deprecated
public class VFSSubId implements DataSource {
    private final String mId;
    private final DataSource mSubPathDelegate;
    /**
     * Package-private so the wrapper abstractions in this package, which receive this instance,
     * can read the root and the delegate's id.
     */
    final Id mRoot;
    final String mDelegateId;

    /**
     * @param id         The id of this datasource
     * @param delegate   The parent datasource this will be mapped to
     * @param rootInTree Current  tree root
     */
    public VFSSubId(String id, DataSource delegate, Id rootInTree) {
        // Only Guaranteed availability passes the check. A capability the delegate offers as
        // optional still triggers the exception below, which is thrown before any field is
        // assigned.
        Capabilities dsCaps = DS.getCapabilities(delegate).get();
        if (!dsCaps.hasProjection(Capabilities.AvailabilityCategory.Guaranteed, DTId.class) ||
                !dsCaps.hasDataSourceAbstraction(Capabilities.AvailabilityCategory.Guaranteed, DSPathId.class) ||
                !dsCaps.hasProjection(Capabilities.AvailabilityCategory.Guaranteed, DTParentPath.class)) {
            throw new IllegalArgumentException("the given datasource does not support path or parentPath: " + delegate);
        }

        // The fields are assigned before the pipe is built because the mapping lambdas read them
        // through this each time they run.
        mDelegateId = delegate.getId();
        mId = id;
        mRoot = rootInTree;

        PipedDataSourceBuilder ds = PipedDataSourceBuilder.createPipe(delegate);
        // Inbound ids are merged with mRoot and tagged with the delegate's id before the delegate
        // sees them. Outbound ids are taken back relative to mRoot and tagged with mId, so callers
        // only ever handle ids in this source's own space.
        ds.pipeInField(DTId.class, id1 -> Id.merge(mDelegateId, mRoot, id1));
        ds.pipeOutField(DTId.class, path1 -> path1.relativeTo(mId, mRoot));
        ds.pipeInField(DTParentId.class, parentId -> Id.merge(mDelegateId, mRoot, parentId));
        ds.pipeOutField(DTParentId.class, path1 -> path1.relativeTo(mId, mRoot));
        ds.pipeAbstraction(DSIdMkDir.class, dsParent -> new VFSSubIdMkDir(this, dsParent));
        ds.pipeAbstraction(DSIdRead.class, dsParent -> new VFSSubIdRead(this, dsParent));
        ds.pipeAbstraction(DSIdWrite.class, dsParent -> new VFSSubIdWrite(this, dsParent));
        ds.pipeAbstraction(DSIdMirroredLocalFileSystem.class, dsParent -> new VFSSubIdMirroredLocalFileSystem(this, dsParent));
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
