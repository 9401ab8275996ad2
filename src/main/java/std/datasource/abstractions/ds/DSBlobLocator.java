package std.datasource.abstractions.ds;

/**
 * Marks a source that can locate the content of an entry by its data, see
 * std.datasource.DS#locateBlobGeneric.
 */
public interface DSBlobLocator {
}
