/*
 * Wraps an entry's Id as an immutable field; setValue yields a new DTId.
 */
package std.datasource.abstractions.dao;

/**
 * The id of an entry.
 */
public class DTId extends ImmutableDataTransfer<Id> {

    public DTId(Id value) {
        super(value);
    }

    @Override
    public DTId setValue(Id newValue) {
        return new DTId(newValue);
    }
}
