package de.brilaro.android.views;

import android.content.Context;

import std.Err;
import std.datasource.abstractions.dao.Id;

/**
 * Helps the user with an image of a file list that could not be shown, when it is clicked: e.g.
 * by telling the error or fixing it (a login to its source).
 */
public interface IBitmapInfoProvider {

    /**
     * @param id    the entry whose image failed
     * @param err   why it failed
     * @param retry loads the image again
     * @return true if this provider took care of the click
     */
    boolean onClickedError(Context context, Id id, Err<?> err, Runnable retry);
}
