package std.datasource.cts.queries;

import std.datasource.abstractions.dao.DTParentPath;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSQuery;

/**
 * Master of the queries for the children of the entry at a path.
 */
public final class QueryByFilterPathChildren {

    public DSQuery.Query create(DSQuery.Projection projection, Path parentPath) {
        return DSQuery.Query.create(this, projection,
                DSQuery.FilterBuilder.declare().where(DTParentPath.class).is(parentPath).finish(),
                DSQuery.SortingBuilder.none());
    }
}
