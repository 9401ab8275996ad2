/*
 * Routes the cloud source's transaction calls to the data source that created it: a query is
 * answered by id when its filter has one, else by parent id, else refused; a read hands the
 * photo's stream to the caller's operation through the source's download; logout is passed
 * straight on. getAbstraction hands out this same object for any interface it implements, so every
 * abstraction a caller asks for shares one instance.
 */
package de.brilaro.ds.cmp;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import std.Err;
import std.ExceptionalFunction;
import std.None;
import std.Optional;
import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSApiDataValidation;
import std.datasource.abstractions.ds.DSAuthenticationToken;
import std.datasource.abstractions.ds.DSBlobLocator;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSImageThumbnails;
import std.datasource.abstractions.ds.DSLogout;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.abstractions.ds.DSRemote;

/**
 * The transaction of {@link DataSourceCeweMyPhotos}: queries by id or parent id go to the cloud
 * photo API, reads download the photo, logout ends the session. It holds no state of its own, so
 * one instance serves all calls.
 */
class DataSourceCeweMyPhotosTransaction implements DataSourceTransaction, DSIdRead, DSLogout, DSAuthenticationToken,
        DSApiDataValidation, DSImageThumbnails, DSRemote, DSBlobLocator {
    /**
     * The source every call delegates to; its id also names the source in the error texts.
     */
    private final DataSourceCeweMyPhotos mDataSource;

    DataSourceCeweMyPhotosTransaction(DataSourceCeweMyPhotos dataSource) {
        mDataSource = dataSource;
    }

    @Override
    public <T> Result<T, DSErr> getAbstraction(Class<T> abstraction) {
        // Any interface this class implements is granted by casting this object, e.g. asking for
        // DSLogout returns this; any other type ends in a ProtocolError.
        if (abstraction.isInstance(this)) {
            return Result.ok(abstraction.cast(this));
        }
        return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, mDataSource.getId() + " does not offer " + abstraction.getSimpleName()));
    }

    @Override
    public Result<Iterator<DTO>, DSErr> query(DSQuery.Query query) {
        Optional<Id> id = query.getFilter().getValue(DTId.class);
        // The id filter is checked first, so a query carrying both an id and a parent id is
        // answered by id alone.
        if (id.isPresent()) {
            return mDataSource.getEntryForId(id.get(), new ArrayList<>());
        }
        Optional<Id> parent = query.getFilter().getValue(DTParentId.class);
        if (parent.isPresent()) {
            return mDataSource.getEntriesForParentId(parent.get(), new ArrayList<>());
        }
        // With neither filter no request is made.
        return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, mDataSource.getId() + " needs an id or parent id to query"));
    }

    @Override
    public <T> Result<T, DSErr> read(Id id, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> operation) {
        return mDataSource.download(id, in -> {
            // An IOException from the operation is not caught here; it leaves the lambda as it is.
            Result<T, DSErr> r = operation.apply(in);
            // download works with Err-typed results, so the operation's DSErr result is rewrapped:
            // an error keeps its error object, a success its value.
            return r.hasErr() ? Result.<T, Err>err(r.getErr()) : Result.<T, Err>ok(r.get());
        });
    }

    @Override
    public Result<None, DSErr> logout() {
        return mDataSource.logout();
    }
}
