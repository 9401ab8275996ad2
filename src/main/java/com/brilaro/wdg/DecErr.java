package com.brilaro.wdg;

import std.Err;

/**
 * The error of a failed bitmap decode.
 */
public class DecErr extends Err<DecErrType> {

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
}
