package std.datasource.abstractions.dao;

/**
 * The time a photo was taken, in ms since 1970.
 */
public class DTTakenAt extends ImmutableDataTransfer<Long> {

    public DTTakenAt(long value) {
        super(value);
    }

    @Override
    public DTTakenAt setValue(Long newValue) {
        return new DTTakenAt(newValue);
    }
}
