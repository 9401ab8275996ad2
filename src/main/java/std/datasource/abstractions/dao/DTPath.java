package std.datasource.abstractions.dao;

/**
 * The path of an entry in its data source.
 */
public class DTPath extends ImmutableDataTransfer<Path> {

    public DTPath(Path value) {
        super(value);
    }

    @Override
    public DTPath setValue(Path newValue) {
        return new DTPath(newValue);
    }
}
