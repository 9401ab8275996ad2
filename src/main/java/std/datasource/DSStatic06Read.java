package std.datasource;

import io.Streams;

import java.io.IOException;

import std.ExceptionalFunction;
import std.Lang;
import std.Optional;
import std.Result;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSPathRead;
import std.datasource.abstractions.ds.DSRemote;
import std.datasource.implementations.DataSourceCache;

class DSStatic06Read extends DSStatic05Mkdirs {
    /**
     * Dispatches on the handle's concrete type and unwraps delegates. Other handle types get the
     * unsupportedInstance error.
     */
    public static <T> Result<T, DSErr> read(DSHandle dataSource, Id resourceId,
                                            ExceptionalFunction<Result<T, DSErr>, java.io.InputStream, IOException> operation) {
        return Lang.match(dataSource, Lang.unmatched(ds -> DSStatic00PublicDeclarations.unsupportedInstance(dataSource)),
                Lang.is(DataSourceTransaction.class, ds -> read(ds, resourceId, operation)),
                Lang.is(DelegateDataSourceTransaction.class, ds -> read(ds.getDataSourceTransaction(), resourceId, operation)),
                Lang.is(DataSource.class, ds -> read(ds, resourceId, operation)),
                Lang.is(DelegateDataSource.class, ds -> read(ds.getDataSource(), resourceId, operation)),
                Lang.is(DataSourcePool.class, dsp -> read(dsp, resourceId, operation)),
                Lang.is(DelegateDataSourcePool.class, dsp -> read(dsp.getDataSourcePool(), resourceId, operation))
        );
    }

    /**
     * There is no pool branch here, so a pool handle falls through to the unsupportedInstance
     * error.
     */
    public static <T> Result<T, DSErr> read(DSHandle dataSource, Path path,
                                            ExceptionalFunction<Result<T, DSErr>, java.io.InputStream, IOException> operation) {
        return Lang.match(dataSource, Lang.unmatched(ds -> DSStatic00PublicDeclarations.unsupportedInstance(dataSource)),
                Lang.is(DataSourceTransaction.class, ds -> read(ds, path, operation)),
                Lang.is(DelegateDataSourceTransaction.class, ds -> read(ds.getDataSourceTransaction(), path, operation)),
                Lang.is(DataSource.class, ds -> read(ds, path, operation)),
                Lang.is(DelegateDataSource.class, ds -> read(ds.getDataSource(), path, operation))
        );
    }

    /**
     * Runs in a fresh Default-isolation transaction. Errors are tagged with both the resource id
     * and the data source id.
     */
    public static <T> Result<T, DSErr> read(DataSource dataSource, Id resourceId,
                                            ExceptionalFunction<Result<T, DSErr>, java.io.InputStream, IOException> operation) {
        return DS.executeTransaction(dataSource, DataSource.IsolationLevel.Default,
                ds -> ds.getAbstraction(DSIdRead.class)
                        .flatMap(transaction -> transaction.read(resourceId, operation)))
                .mapErr(e -> {
                    e.setFailedId(resourceId);
                    e.setFailedDataSourceId(dataSource.getId());
                    return e;
                });
    }

    /**
     * With a cache, a cache hit is returned directly. Any cache error other than ResourceNotFound
     * is returned without trying the source. On a miss, only a source offering DSRemote is copied
     * into the cache and then re-read from it. A failed copy is logged and the source is read
     * directly instead. Without a cache, or for non-remote sources, the pool's data source is read
     * directly.
     */
    public static <T> Result<T, DSErr> read(DataSourcePool dataSourcePool, Id resourceId,
                                            ExceptionalFunction<Result<T, DSErr>, java.io.InputStream, IOException> operation) {
        Optional<DataSource> cache = dataSourcePool.getCache();
        if (cache.isPresent()) {
            Result<T, DSErr> cacheResult = DataSourceCache.readBlob(cache.get(), resourceId, operation);
            if (cacheResult.isOk()) {
                return cacheResult.mapErr(e -> {
                    e.setFailedId(resourceId);
                    return e;
                });
            }

            if (cacheResult.hasErr()
                    && cacheResult.getErr().getType() != DSErr.DSErrType.ResourceNotFound) {
                return cacheResult.mapErr(e -> {
                    e.setFailedId(resourceId);
                    return e;
                });
            }

            // The data source is resolved from the resource id itself; an unknown one ends the
            // read with ResourceNotFound.
            Optional<DataSource> sourceOpt = dataSourcePool.getDataSource(resourceId);
            if (!sourceOpt.isPresent()) {
                return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound,
                        "the data source is unkown: '" + resourceId.getDataSourceId() + "'"));
            }

            // A short separate transaction only probes whether the source offers DSRemote.
            boolean hasRemote = DS.executeTransaction(sourceOpt.get(), DataSource.IsolationLevel.Default,
                    box -> box.getAbstraction(DSRemote.class))
                    .isOk();

            if (hasRemote) {
                Result<?, DSErr> fetchStatus = DataSourceCache.writeBlob(cache.get(),
                        resourceId, os -> read(sourceOpt.get(), resourceId,
                                is -> Result.ok(Streams.transfer(is, os))));

                if (fetchStatus.isOk()) {
                    //non recursive!
                    return DataSourceCache.readBlob(cache.get(), resourceId, operation)
                            .mapErr(e -> {
                                e.setFailedId(resourceId);
                                return e;
                            });
                } else {
                    fetchStatus.logErr();
                }
            }
        }

        Optional<DataSource> optionalDataSource = dataSourcePool.getDataSource(resourceId);
        if (optionalDataSource.isPresent()) {
            return read(optionalDataSource.get(), resourceId, operation)
                    .mapErr(e -> {
                        e.setFailedId(resourceId);
                        return e;
                    });
        }
        return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound,
                "the data source is unkown: '" + resourceId.getDataSourceId() + "'"));
    }


    /**
     * Uses the caller's transaction. Errors are tagged with the resource id only, not the data
     * source id.
     */
    public static <T> Result<T, DSErr> read(DataSourceTransaction transaction, Id resourceId,
                                            ExceptionalFunction<Result<T, DSErr>, java.io.InputStream, IOException> operation) {
        return transaction.getAbstraction(DSIdRead.class)
                .flatMap(ds -> ds.read(resourceId, operation))
                .mapErr(e -> {
                    e.setFailedId(resourceId);
                    return e;
                });
    }

    public static <T> Result<T, DSErr> read(DataSource dataSource, Path path,
                                            ExceptionalFunction<Result<T, DSErr>, java.io.InputStream, IOException> operation) {
        // Runs in a fresh Default-isolation transaction. Errors are tagged with the path and the
        // data source id.
        return DS.executeTransaction(dataSource, DataSource.IsolationLevel.Default,
                ds -> ds.getAbstraction(DSPathRead.class)
                        .flatMap(box -> box.read(path, operation)))
                .mapErr(e -> {
                    e.setFailedPath(path);
                    e.setFailedDataSourceId(dataSource.getId());
                    return e;
                });
    }

    public static <T> Result<T, DSErr> read(DataSourceTransaction transaction, Path path,
                                            ExceptionalFunction<Result<T, DSErr>, java.io.InputStream, IOException> operation) {
        // Uses the caller's transaction; errors are tagged with the path only.
        return transaction.getAbstraction(DSPathRead.class)
                .flatMap(ds -> ds.read(path, operation))
                .mapErr(e -> {
                    e.setFailedPath(path);
                    return e;
                });
    }
}
