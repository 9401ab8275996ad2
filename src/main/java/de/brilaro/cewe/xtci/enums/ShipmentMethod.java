/*
 * Pairs the two mail-order shipment methods with ids 1 and 2 and looks them up by id.
 */
package de.brilaro.cewe.xtci.enums;

/**
 * Shipment methods of mail orders.
 */
public enum ShipmentMethod {
    STANDARD_DELIVERY(1),
    EXPRESS_DELIVERY(2);

    private final int mId;

    ShipmentMethod(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    /**
     * Any other id gives null.
     */
    public static ShipmentMethod fromId(int id) {
        for (ShipmentMethod m : values()) {
            if (m.mId == id) {
                return m;
            }
        }
        return null;
    }
}
