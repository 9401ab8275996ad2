package std.datasource.abstractions.ds;

/**
 * Marks a source whose data comes from a server; reads of it are worth caching.
 */
public interface DSRemote {
}
