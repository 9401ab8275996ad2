package std.datasource.abstractions.dao;

/**
 * The time of the last modification of an entry, in ms since 1970.
 */
public class DTLastMod extends ImmutableDataTransfer<Long> {

    public DTLastMod(long value) {
        super(value);
    }

    @Override
    public DTLastMod setValue(Long newValue) {
        return new DTLastMod(newValue);
    }
}
