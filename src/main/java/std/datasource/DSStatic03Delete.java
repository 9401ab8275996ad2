package std.datasource;

import std.None;
import std.Result;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSIdDelete;
import std.datasource.abstractions.ds.DSPathDelete;

/**
 * Deletes entries.
 */
class DSStatic03Delete extends DSStatic02Get {

    public static Result<None, DSErr> delete(DataSourceTransaction transaction, Path path) {
        return transaction.getAbstraction(DSPathDelete.class)
                .flatMap(d -> d.delete(path))
                .mapErr(e -> {
                    e.setFailedPath(path);
                    return e;
                });
    }

    public static Result<None, DSErr> delete(DataSource dataSource, Path path) {
        return executeTransaction(dataSource, DataSource.IsolationLevel.Default, transaction -> delete(transaction, path))
                .mapErr(e -> {
                    e.setFailedDataSourceId(dataSource.getId());
                    return e;
                });
    }

    public static Result<None, DSErr> delete(DataSourceTransaction transaction, Id id) {
        return transaction.getAbstraction(DSIdDelete.class)
                .flatMap(d -> d.delete(id))
                .mapErr(e -> {
                    e.setFailedId(id);
                    return e;
                });
    }

    public static Result<None, DSErr> delete(DataSource dataSource, Id id) {
        return executeTransaction(dataSource, DataSource.IsolationLevel.Default, transaction -> delete(transaction, id))
                .mapErr(e -> {
                    e.setFailedDataSourceId(dataSource.getId());
                    return e;
                });
    }
}
