package std.datasource.abstractions.ds;

/**
 * Marks a source whose {@link DSPathWrite} writes have reached the storage device when they
 * return.
 */
public interface DSPathWriteFSync {
}
