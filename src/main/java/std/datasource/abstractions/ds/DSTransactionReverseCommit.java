package std.datasource.abstractions.ds;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Snapshot;

/**
 * Resets a versioned source to an earlier snapshot.
 */
public interface DSTransactionReverseCommit {
    Result<None, DSErr> reverseCommit(Snapshot snapshot);
}
