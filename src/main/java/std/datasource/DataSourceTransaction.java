package std.datasource;

import std.Result;
import std.datasource.abstractions.ds.DSQuery;

/**
 * The access to a {@link DataSource} within one transaction: its queries and its abstractions
 * (the operations of std.datasource.abstractions.ds, e.g. DSPathRead).
 */
public interface DataSourceTransaction extends DSHandle {

    /**
     * @return the implementation of the abstraction, or a ProtocolError if the source does not
     * offer it
     */
    <T> Result<T, DSErr> getAbstraction(Class<T> abstraction);

    /**
     * Runs the query.
     *
     * @return a cursor over the matching entries, or a ProtocolError if the source cannot run it
     */
    Result<Iterator<DTO>, DSErr> query(DSQuery.Query query);
}
