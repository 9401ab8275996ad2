package std.datasource.abstractions.ds;

import std.None;
import std.Procedure;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Snapshot;

/**
 * Calls hooks after each commit of a versioned source.
 */
public interface DSTransactionCommitHook {
    /**
     * @param hook gets the snapshot of every commit from now on
     */
    Result<None, DSErr> add(Procedure<Snapshot> hook);
}
