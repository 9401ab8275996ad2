package std.datasource.abstractions.ds;

/**
 * Marks a source where new entries can be created under ids chosen by the caller.
 */
public interface DSIdCreate {
}
