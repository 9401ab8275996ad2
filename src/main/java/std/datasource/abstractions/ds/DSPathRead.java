package std.datasource.abstractions.ds;

import java.io.IOException;
import java.io.InputStream;

import std.ExceptionalFunction;
import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Path;

/**
 * Reads the content of the entry at a path.
 */
public interface DSPathRead {
    /**
     * Opens the content, hands it to the operation and closes it again.
     *
     * @return the result of the operation; ResourceNotFound if there is no such entry
     */
    <T> Result<T, DSErr> read(Path path, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> operation);
}
