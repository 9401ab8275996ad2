package std.datasource;

import std.None;
import std.Result;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSPathMkDir;

class DSStatic05Mkdirs extends DSStatic04List {

    /**
     * Fails with the abstraction lookup error when the transaction does not offer DSPathMkDir.
     */
    public static Result<None, DSErr> mkdirs(DataSourceTransaction transaction, Path path) {
        return transaction.getAbstraction(DSPathMkDir.class)
                .flatMap(ds -> ds.createDirectory(path));
    }
}
