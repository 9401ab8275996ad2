package std.datasource.abstractions.ds;

import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * Translates between the paths and the ids of entries.
 */
public interface DSPathId {
    Result<Id, DSErr> getId(Path path);

    Result<Path, DSErr> getPath(Id id);
}
