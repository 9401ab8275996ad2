package std.datasource;

import java.util.ArrayList;
import java.util.List;

import std.Optional;
import std.Procedure;
import std.Result;
import std.concurrent.Progress;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.cts.Capabilities;
import std.datasource.cts.queries.Queries;
import std.datasource.cts.queries.QueryByFilterIdChildren;

/**
 * Runs a query that a data source does not offer itself: it lists the children of the parent the
 * query names, which every browsable source offers, and applies the filter and sorting of the
 * query to them.
 */
public class DataSourceQueryEmulator {

    private final DataSource mDataSource;
    private final DSQuery.Query mQuery;

    public DataSourceQueryEmulator(DataSource dataSource, DSQuery.Query query) {
        mDataSource = dataSource;
        mQuery = query;
    }

    /**
     * @return true if the data source does not declare the query's kind, so it is emulated
     */
    public boolean isQueryEmulated() {
        final Optional<Object> master = mQuery.getMaster();
        return !master.isPresent()
                || !mDataSource.getCapabilities().hasQuery(Capabilities.AvailabilityCategory.Optional, master.get());
    }

    /**
     * Reads all entries of the query.
     *
     * @param progress gets the number of entries read so far; once it tells of an interrupt the
     *                 reading stops with a ChannelError
     * @param onEntry  gets each matching entry as it is found; may be null
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Result<List<DTO>, DSErr> queryEntireList(Progress progress, Procedure<DTO> onEntry) {
        final Optional<Id> parent = mQuery.getFilter().getValue(DTParentId.class);
        if (!parent.isPresent()) {
            return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "only queries for the children of an id can be emulated"));
        }
        final DSQuery.Query children = Queries.getMaster(QueryByFilterIdChildren.class).create(mQuery.getProjection(), parent.get());
        return DS.executeTransaction(mDataSource, DataSource.IsolationLevel.Default, tx -> DS.query(tx, children, iter -> {
            final List<DTO> all = new ArrayList<>();
            while (true) {
                if (progress != null && progress.isInterrupted()) {
                    return Result.err(new DSErr(DSErr.DSErrType.ChannelError, "query interrupted", new InterruptedException()));
                }
                final Result<Long, DSErr> moved = iter.move(1);
                if (moved.hasErr()) {
                    return Result.castErr(moved);
                }
                if (moved.get() <= 0) {
                    break;
                }
                final Result<DTO, DSErr> dto = iter.getCurrent();
                if (dto.hasErr()) {
                    return Result.castErr(dto);
                }
                all.add(dto.get());
                if (onEntry != null && mQuery.getFilter().matches(dto.get())) {
                    onEntry.apply(dto.get());
                }
                if (progress != null) {
                    progress.publishProgress((long) all.size());
                }
            }
            return Result.ok(mQuery.apply(all));
        }));
    }
}
