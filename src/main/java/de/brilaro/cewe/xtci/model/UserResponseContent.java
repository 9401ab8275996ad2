package de.brilaro.cewe.xtci.model;

import org.json.JSONObject;

/**
 * A user's account at the order service: credentials, newsletter, survey, reminder and
 * advertising choices, whether the user pays by the partner's default method, and whether stored
 * payment data was acknowledged.
 */
public class UserResponseContent extends User {

    private InnerElementBoolean mAcceptNewsLetter = new InnerElementBoolean(false);
    private InnerElementBoolean mAcceptSurvey = new InnerElementBoolean(false);
    private InnerElementBoolean mAdvertisingLock = new InnerElementBoolean(false);
    private InnerElementBoolean mReorderReminder = new InnerElementBoolean(false);
    private InnerElementBoolean mDefaultingUser = new InnerElementBoolean(false);
    private boolean mAcknowledgedPaymentDatas;
    private InnerElementString mLastLocationId;

    public UserResponseContent() {
    }

    public static UserResponseContent fromJSON(JSONObject json) {
        UserResponseContent c = new UserResponseContent();
        c.readUser(json);
        c.mAcceptNewsLetter = new InnerElementBoolean(json.optBoolean("acceptNewsLetter"));
        c.mAcceptSurvey = new InnerElementBoolean(json.optBoolean("acceptSurvey"));
        c.mAdvertisingLock = new InnerElementBoolean(json.optBoolean("advertisingLock"));
        c.mReorderReminder = new InnerElementBoolean(json.optBoolean("reorderReminder"));
        c.mDefaultingUser = new InnerElementBoolean(json.optBoolean("defaultingUser"));
        c.mAcknowledgedPaymentDatas = json.optBoolean("acknowledgedPaymentData");
        c.mLastLocationId = InnerElementString.opt(json, "lastLocationId");
        return c;
    }

    public InnerElementBoolean getAcceptNewsLetter() {
        return mAcceptNewsLetter;
    }

    public InnerElementBoolean getAcceptSurvey() {
        return mAcceptSurvey;
    }

    public InnerElementBoolean getAdvertisingLock() {
        return mAdvertisingLock;
    }

    /**
     * Order related updates (status mails) wanted.
     */
    public InnerElementBoolean getReorderReminder() {
        return mReorderReminder;
    }

    public InnerElementBoolean getDefaultingUser() {
        return mDefaultingUser;
    }

    public boolean hasAcknowledgedPaymentDatas() {
        return mAcknowledgedPaymentDatas;
    }

    /**
     * The store the user last chose, null when none.
     */
    public InnerElementString getLastLocationId() {
        return mLastLocationId;
    }
}
