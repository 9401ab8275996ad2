package std.datasource.abstractions.ds;

import std.None;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Path;

/**
 * Moves (renames) entries.
 */
public interface DSPathMove {

    enum CopyOption {
        /**
         * An entry at the destination is replaced.
         */
        ReplaceExisting
    }

    Result<None, DSErr> move(Path source, Path destination, CopyOption... options);
}
