package std.datasource.abstractions.dao;

/**
 * The id of the parent (directory) of an entry.
 */
public class DTParentId extends ImmutableDataTransfer<Id> {

    public DTParentId(Id value) {
        super(value);
    }

    @Override
    public DTParentId setValue(Id newValue) {
        return new DTParentId(newValue);
    }
}
