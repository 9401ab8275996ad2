package std.datasource.abstractions.dao;

/**
 * A text that changes whenever the content of an entry changes.
 */
public class DTRevision extends ImmutableDataTransfer<String> {

    public DTRevision(String value) {
        super(value);
    }

    @Override
    public DTRevision setValue(String newValue) {
        return new DTRevision(newValue);
    }
}
