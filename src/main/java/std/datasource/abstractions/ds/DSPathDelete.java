package std.datasource.abstractions.ds;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Path;

/**
 * Deletes entries by path.
 */
public interface DSPathDelete {
    /**
     * Deletes the entry at the path, a directory with all it holds; a missing entry is fine.
     */
    Result<None, DSErr> delete(Path path);
}
