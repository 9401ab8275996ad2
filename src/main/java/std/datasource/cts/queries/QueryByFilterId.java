package std.datasource.cts.queries;

import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;

/**
 * Master of the queries for the entry with an id.
 */
public final class QueryByFilterId {

    public DSQuery.Query create(DSQuery.Projection projection, Id id) {
        return DSQuery.Query.create(this, projection,
                DSQuery.FilterBuilder.declare().where(DTId.class).is(id).finish(),
                DSQuery.SortingBuilder.none());
    }
}
