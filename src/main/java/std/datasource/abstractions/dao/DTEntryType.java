package std.datasource.abstractions.dao;

import java.io.File;

/**
 * The kind of an entry: a directory holding other entries or a regular entry with content.
 */
public class DTEntryType extends ImmutableDataTransfer<DTEntryType.EntryType> {

    public enum EntryType {
        Directory,
        Regular
    }

    public DTEntryType(EntryType value) {
        super(value);
    }

    /**
     * @return Directory for a directory, else Regular
     */
    public static DTEntryType fromFile(File file) {
        return new DTEntryType(file.isDirectory() ? EntryType.Directory : EntryType.Regular);
    }

    @Override
    public DTEntryType setValue(EntryType newValue) {
        return new DTEntryType(newValue);
    }
}
