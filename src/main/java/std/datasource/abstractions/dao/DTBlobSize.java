package std.datasource.abstractions.dao;

/**
 * The size of the content of an entry, in bytes.
 */
public class DTBlobSize extends ImmutableDataTransfer<Long> {

    public DTBlobSize(long value) {
        super(value);
    }

    @Override
    public DTBlobSize setValue(Long newValue) {
        return new DTBlobSize(newValue);
    }
}
