package std.datasource.cts.queries;

import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSQuery;

/**
 * Master of the queries for the entry at a path.
 */
public final class QueryByFilterPath {

    public DSQuery.Query create(DSQuery.Projection projection, Path path) {
        return DSQuery.Query.create(this, projection,
                DSQuery.FilterBuilder.declare().where(DTPath.class).is(path).finish(),
                DSQuery.SortingBuilder.none());
    }
}
