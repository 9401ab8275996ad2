package std.datasource.abstractions.ds;

import java.io.IOException;
import java.io.OutputStream;

import std.ExceptionalFunction;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Path;

/**
 * Writes the content of the entry at a path, creating it (and its parents) if needed.
 */
public interface DSPathWrite {
    /**
     * Hands a stream to the operation; what it writes replaces the content once it returns.
     *
     * @return the result of the operation
     */
    <T> Result<T, DSErr> write(Path path, ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> operation);
}
