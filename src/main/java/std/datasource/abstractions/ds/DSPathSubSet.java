package std.datasource.abstractions.ds;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Path;

/**
 * Makes a data source of the entries below a directory, which becomes its root.
 */
public interface DSPathSubSet {
    /**
     * @param id   the id of the new data source
     * @param root the directory that becomes its root
     */
    Result<DataSource, DSErr> subset(String id, Path root);
}
