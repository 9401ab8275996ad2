/*
 * Holds an entry's tag list as an immutable field; a null list throws IllegalArgumentException.
 */
package std.datasource.abstractions.dao;

import java.util.List;

/**
 * The tags of an entry.
 */
public class DTTags extends ImmutableDataTransfer<List<String>> {

    public DTTags(List<String> value) {
        super(value);
    }

    @Override
    public DTTags setValue(List<String> newValue) {
        // Returns a new instance and leaves this one unchanged.
        return new DTTags(newValue);
    }
}
