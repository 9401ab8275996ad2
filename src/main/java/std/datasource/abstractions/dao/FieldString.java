package std.datasource.abstractions.dao;

/**
 * A field holding a string.
 */
public interface FieldString extends Field<String> {
}
