package de.brilaro.android.filepicker;

import std.Result;
import std.datasource.DSErr;
import std.datasource.abstractions.dao.Id;

/**
 * An adapter of entries that tells the id of the entry at a position.
 */
public interface IAdapterId {

    /**
     * @return the id of the entry at the position, an error if the entry is not loaded
     */
    Result<Id, DSErr> getId(int position);
}
