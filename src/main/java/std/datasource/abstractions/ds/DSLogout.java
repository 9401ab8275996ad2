package std.datasource.abstractions.ds;

import std.None;
import std.Result;
import std.datasource.DSErr;

/**
 * Ends the login of the user at the source.
 */
public interface DSLogout {
    Result<None, DSErr> logout();
}
