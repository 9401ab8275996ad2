package std.datasource.cts.queries;

import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;

/**
 * Master of the queries for the children of the entry with an id.
 */
public final class QueryByFilterIdChildren {

    public DSQuery.Query create(DSQuery.Projection projection, Id parentId) {
        return DSQuery.Query.create(this, projection,
                DSQuery.FilterBuilder.declare().where(DTParentId.class).is(parentId).finish(),
                DSQuery.SortingBuilder.none());
    }
}
