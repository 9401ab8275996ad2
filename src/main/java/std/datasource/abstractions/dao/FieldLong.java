package std.datasource.abstractions.dao;

/**
 * A field holding a long.
 */
public interface FieldLong extends Field<Long> {
}
