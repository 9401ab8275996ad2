package std.datasource.abstractions.dao;

import java.io.File;

/**
 * The local file holding the content of an entry.
 */
public class DTLocalFile extends ImmutableDataTransfer<File> {

    public DTLocalFile(File value) {
        super(value);
    }

    @Override
    public DTLocalFile setValue(File newValue) {
        return new DTLocalFile(newValue);
    }
}
