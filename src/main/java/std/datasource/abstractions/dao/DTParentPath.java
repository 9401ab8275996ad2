package std.datasource.abstractions.dao;

/**
 * The path of the parent (directory) of an entry.
 */
public class DTParentPath extends ImmutableDataTransfer<Path> {

    public DTParentPath(Path value) {
        super(value);
    }

    @Override
    public DTParentPath setValue(Path newValue) {
        return new DTParentPath(newValue);
    }
}
