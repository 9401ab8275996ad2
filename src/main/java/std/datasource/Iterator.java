package std.datasource;

import std.Result;

/**
 * A cursor over the results of a query. It starts before the first entry; {@link #move(long)}
 * steps it, {@link #getCurrent()} reads the entry it is on.
 */
public interface Iterator<T> {

    /**
     * Moves the cursor by the given number of entries.
     *
     * @return the number of entries moved, 0 (or less) when there is no entry there
     */
    Result<Long, DSErr> move(long count);

    /**
     * @return the entry under the cursor, or a NoData error if it is not on an entry
     */
    Result<T, DSErr> getCurrent();
}
