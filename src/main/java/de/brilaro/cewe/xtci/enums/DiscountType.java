package de.brilaro.cewe.xtci.enums;

/**
 * Kinds of price rows that the order service's price lists hold besides the base prices; the id is
 * the type text of a price row.
 */
public enum DiscountType {
    QUANTITY("QUANTITY"),
    QUANTITY_FOR_TRANSFER("QUANTITY_FOR_TRANSFER"),
    INHERITED_FOR_ADDONS("INHERITED_FOR_ADDONS"),
    THRESHOLD_FOR_TRANSFER("THRESHOLD_FOR_TRANSFER"),
    PHOTO_BASE_PRICE("PHOTO_BASE_PRICE"),
    PHOTO_ADDITIONAL_PRICE("PHOTO_ADDITIONAL_PRICE");

    private final String mId;

    DiscountType(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public static DiscountType fromId(String id) {
        for (DiscountType t : values()) {
            if (t.mId.equals(id)) {
                return t;
            }
        }
        return null;
    }
}
