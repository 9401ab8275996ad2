package std.datasource;

import std.Function;
import std.Result;
import std.datasource.abstractions.ds.DSQuery;

/**
 * Runs queries and hands their cursor to a function.
 */
class DSStatic01Query extends DSStatic00PublicDeclarations {

    public static <T> Result<T, DSErr> query(DataSourceTransaction transaction, DSQuery.Query query,
                                             Function<Result<T, DSErr>, Iterator<DTO>> function) {
        return transaction.query(query).flatMap(function);
    }

    /**
     * Runs the query in a transaction of Default isolation.
     */
    public static <T> Result<T, DSErr> query(DataSource dataSource, DSQuery.Query query,
                                             Function<Result<T, DSErr>, Iterator<DTO>> function) {
        return DS.executeTransaction(dataSource, DataSource.IsolationLevel.Default,
                transaction -> query(transaction, query, function));
    }
}
