package std.datasource.abstractions.ds;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Path;

/**
 * Creates directories.
 */
public interface DSPathMkDir {
    /**
     * Creates the directory at the path and its missing parents; an existing one is fine.
     */
    Result<None, DSErr> createDirectory(Path path);
}
