package de.brilaro.cewe.xtci.enums;

/**
 * Groups of articles that the order service ships together; an app names the group of its main
 * product.
 */
public enum ShippingGroup {
    PRINTS(1),
    PHOTOBOOK(2),
    CALENDAR(3),
    WALL_DECOR(4),
    GIFTS(5);

    private final int mId;

    ShippingGroup(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }
}
