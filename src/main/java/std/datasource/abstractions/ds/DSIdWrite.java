package std.datasource.abstractions.ds;

import java.io.IOException;
import java.io.OutputStream;

import std.ExceptionalFunction;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Id;

/**
 * Writes the content of the entry with an id, creating it if needed.
 */
public interface DSIdWrite {
    <T> Result<T, DSErr> write(Id id, ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> operation);
}
