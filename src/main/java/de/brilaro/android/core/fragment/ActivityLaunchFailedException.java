package de.brilaro.android.core.fragment;

import android.content.Intent;

/**
 * An activity started for a result did not finish with RESULT_OK, or could not be started at all.
 * The result code and data the activity returned are kept.
 */
public class ActivityLaunchFailedException extends Exception {

    private final int mResultCode;
    private final Intent mData;

    public ActivityLaunchFailedException(int resultCode, Intent data) {
        super("activity finished with result code " + resultCode);
        mResultCode = resultCode;
        mData = data;
    }

    public ActivityLaunchFailedException(Throwable cause) {
        super("activity could not be started", cause);
        mResultCode = android.app.Activity.RESULT_CANCELED;
        mData = null;
    }

    public int getResultCode() {
        return mResultCode;
    }

    /**
     * @return the data the activity returned, may be null
     */
    public Intent getData() {
        return mData;
    }
}
