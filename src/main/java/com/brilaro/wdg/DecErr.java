package com.brilaro.wdg;

import std.Err;
import std.Optional;
import std.datasource.abstractions.dao.Id;

/**
 * The error of a failed bitmap decode.
 */
public class DecErr extends Err<DecErrType> {

    private Id mId;

    public DecErr(DecErrType type, String message) {
        super(type, message);
    }

    public DecErr(DecErrType type, Throwable cause) {
        super(type, cause);
    }

    /**
     * Wraps the error of a failed step, e.g. of the data source or the decode task.
     */
    public DecErr(DecErrType type, Err<?> cause) {
        super(type, cause);
    }

    /**
     * Names the entry whose image failed.
     *
     * @return this error
     */
    public DecErr setId(Id id) {
        mId = id;
        return this;
    }

    /**
     * @return the entry whose image failed, if known
     */
    public Optional<Id> getId() {
        return Optional.ofNullable(mId);
    }
}
