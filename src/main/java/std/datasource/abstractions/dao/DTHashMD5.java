package std.datasource.abstractions.dao;

/**
 * The MD5 hash of the content of an entry, as hex text.
 */
public class DTHashMD5 extends ImmutableDataTransfer<String> {

    public DTHashMD5(String value) {
        super(value);
    }

    @Override
    public DTHashMD5 setValue(String newValue) {
        return new DTHashMD5(newValue);
    }
}
