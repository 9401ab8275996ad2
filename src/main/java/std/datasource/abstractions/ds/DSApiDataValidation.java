package std.datasource.abstractions.ds;

/**
 * Marks a source that checks the client data of its API before use.
 */
public interface DSApiDataValidation {
}
