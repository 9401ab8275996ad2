package de.brilaro.cewe.xtci.enums;

/**
 * How an order reaches the customer: by mail, picked up at a store, or printed on site.
 */
public enum DeliveryType {
    MAIL_ORDER(1),
    POINT_OF_SALES(2),
    ON_SITE(3);

    private final int mId;

    DeliveryType(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    /**
     * The type with the given id, or null for an unknown id.
     */
    public static DeliveryType fromId(int id) {
        for (DeliveryType t : values()) {
            if (t.mId == id) {
                return t;
            }
        }
        return null;
    }
}
