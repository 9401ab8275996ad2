package std.datasource.cts.queries;

import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;

/**
 * Master of the queries for the children of the entry with an id, oldest first.
 */
public final class QueryByFilterIdChildrenSortLastModAsc {

    public DSQuery.Query create(DSQuery.Projection projection, Id parentId) {
        return DSQuery.Query.create(this, projection,
                DSQuery.FilterBuilder.declare().where(DTParentId.class).is(parentId).finish(),
                DSQuery.SortingBuilder.declare().sortBy(DTLastMod.class, DSQuery.SortingDirection.Ascending).finish());
    }
}
