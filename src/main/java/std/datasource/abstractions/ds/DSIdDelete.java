package std.datasource.abstractions.ds;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Id;

/**
 * Deletes entries by id.
 */
public interface DSIdDelete {
    /**
     * Deletes the entry, a directory with all it holds; a missing entry is fine.
     */
    Result<None, DSErr> delete(Id id);
}
