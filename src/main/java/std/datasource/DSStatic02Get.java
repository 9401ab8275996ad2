package std.datasource;

import std.Lang;
import std.Optional;
import std.Result;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterId;
import std.datasource.cts.queries.QueryByFilterPath;

/**
 * Reads the DTO of a single entry.
 */
class DSStatic02Get extends DSStatic01Query {

    /**
     * @return the first entry of the cursor, or ResourceNotFound
     */
    static Result<DTO, DSErr> first(Iterator<DTO> iter, Object what) {
        final Result<Long, DSErr> moved = iter.move(1);
        if (moved.hasErr()) {
            return Result.castErr(moved);
        }
        if (moved.get() <= 0) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "no entry " + what));
        }
        return iter.getCurrent();
    }

    public static Result<DTO, DSErr> get(DSHandle handle, Id id) {
        return Lang.match(handle, Lang.unmatched(ds -> DSStatic00PublicDeclarations.unsupportedInstance(handle)),
                Lang.is(DataSourceTransaction.class, ds -> get(ds, id)),
                Lang.is(DelegateDataSourceTransaction.class, ds -> get(ds.getDataSourceTransaction(), id)),
                Lang.is(DataSource.class, ds -> get(ds, id)),
                Lang.is(DelegateDataSource.class, ds -> get(ds.getDataSource(), id)),
                Lang.is(DataSourcePool.class, dsp -> get(dsp, id)),
                Lang.is(DelegateDataSourcePool.class, dsp -> get(dsp.getDataSourcePool(), id))
        );
    }

    public static Result<DTO, DSErr> get(DataSourceTransaction transaction, Id id) {
        return query(transaction, Queries.getMaster(QueryByFilterId.class).create(DSQuery.ProjectionBuilder.all(), id),
                iter -> first(iter, id.toDebug()))
                .mapErr(e -> {
                    e.setFailedId(id);
                    return e;
                });
    }

    public static Result<DTO, DSErr> get(DataSource dataSource, Id id) {
        return executeTransaction(dataSource, DataSource.IsolationLevel.Default, transaction -> get(transaction, id))
                .mapErr(e -> {
                    e.setFailedDataSourceId(dataSource.getId());
                    return e;
                });
    }

    /**
     * Reads from the data source the id names in the pool; ResourceNotFound if the pool has none.
     */
    public static Result<DTO, DSErr> get(DataSourcePool pool, Id id) {
        final Optional<DataSource> ds = pool.getDataSource(id);
        if (!ds.isPresent()) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "the data source is unknown: '" + id.getDataSourceId() + "'"));
        }
        return get(ds.get(), id);
    }

    public static Result<DTO, DSErr> get(DataSourceTransaction transaction, Path path) {
        return query(transaction, Queries.getMaster(QueryByFilterPath.class).create(DSQuery.ProjectionBuilder.all(), path),
                iter -> first(iter, path))
                .mapErr(e -> {
                    e.setFailedPath(path);
                    return e;
                });
    }

    public static Result<DTO, DSErr> get(DataSource dataSource, Path path) {
        return executeTransaction(dataSource, DataSource.IsolationLevel.Default, transaction -> get(transaction, path))
                .mapErr(e -> {
                    e.setFailedDataSourceId(dataSource.getId());
                    return e;
                });
    }

    /**
     * @return whether there is an entry at the path; errors other than ResourceNotFound are
     * passed on
     */
    public static Result<Boolean, DSErr> exists(DataSourceTransaction transaction, Path path) {
        final Result<DTO, DSErr> dto = get(transaction, path);
        if (dto.isOk()) {
            return Result.ok(true);
        }
        if (dto.getErr().getType() == DSErr.DSErrType.ResourceNotFound) {
            return Result.ok(false);
        }
        return Result.castErr(dto);
    }

    /**
     * Runs the callback in a transaction of the data source.
     */
    public static <T> Result<T, DSErr> executeTransaction(DataSource dataSource, DataSource.IsolationLevel level,
                                                         std.Function<Result<T, DSErr>, DataSourceTransaction> callback) {
        return dataSource.execute(level, callback);
    }
}
