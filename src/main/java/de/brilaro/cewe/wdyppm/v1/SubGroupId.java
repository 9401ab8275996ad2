package de.brilaro.cewe.wdyppm.v1;

/**
 * The layers of a group, drawn in this order: the number is the layer, and a layer holds either
 * areas of the design that the user can't change (NOUSER) or areas that the user works with
 * (USER).
 */
public enum SubGroupId {

    NOUSER_0(false),
    USER_0(true),
    NOUSER_1(false),
    USER_1(true),
    NOUSER_2(false),
    USER_2(true),
    NOUSER_3(false),
    USER_3(true),
    NOUSER_4(false),
    USER_4(true),
    NOUSER_5(false),
    USER_5(true),
    NOUSER_6(false),
    USER_6(true),
    NOUSER_7(false),
    USER_7(true),
    NOUSER_8(false),
    USER_8(true),
    NOUSER_9(false),
    USER_9(true);

    private final boolean mUser;

    SubGroupId(boolean user) {
        mUser = user;
    }

    /**
     * @return true for a layer of areas that the user works with
     */
    public boolean isUser() {
        return mUser;
    }

    /**
     * @return the layer of the user's photos and texts
     */
    public static SubGroupId USER() {
        return USER_5;
    }

    /**
     * @return the layer of the user's areas that lie over the design's foreground
     */
    public static SubGroupId USER_FOREGROUND() {
        return USER_7;
    }
}
