package std.datasource.abstractions.ds;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Path;

/**
 * Declares directories as transaction roots: Serializable transactions are offered for the
 * entries inside them.
 */
public interface DSPathTransactionRoot {
    Result<None, DSErr> addTransactionRoot(Path root);
}
