package std.datasource.abstractions.dao;

import java.util.List;

/**
 * The entries that stand for an entry, e.g. the cover photo of an album.
 */
public class DTRepresentatives extends ImmutableDataTransfer<List<Id>> {

    public DTRepresentatives(List<Id> value) {
        super(value);
    }

    @Override
    public DTRepresentatives setValue(List<Id> newValue) {
        return new DTRepresentatives(newValue);
    }
}
