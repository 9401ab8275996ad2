package std.datasource.abstractions.dao;

/**
 * A projection of a {@link std.datasource.DTO}: one typed value of an entry, stored in the DTO
 * under the class of the field.
 */
public interface Field<T> {
    T getValue();
}
