package std.datasource.cts.queries;

import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;

/**
 * Master of the queries for the children of the entry with an id that are of a mime type, newest first.
 */
public final class QueryByFilterIdChildrenMimeTypeSortLastModDsc {

    public DSQuery.Query create(DSQuery.Projection projection, Id parentId, DTMimeType.MimeType mimeType) {
        return DSQuery.Query.create(this, projection,
                DSQuery.FilterBuilder.declare().where(DTParentId.class).is(parentId).where(DTMimeType.class).is(mimeType).finish(),
                DSQuery.SortingBuilder.declare().sortBy(DTLastMod.class, DSQuery.SortingDirection.Descending).finish());
    }
}
