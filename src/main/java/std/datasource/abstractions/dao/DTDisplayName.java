package std.datasource.abstractions.dao;

/**
 * The name of an entry as shown to the user.
 */
public class DTDisplayName extends ImmutableDataTransfer<String> {

    public DTDisplayName(String value) {
        super(value);
    }

    @Override
    public DTDisplayName setValue(String newValue) {
        return new DTDisplayName(newValue);
    }
}
