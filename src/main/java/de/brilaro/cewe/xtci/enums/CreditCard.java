/*
 * Pairs each credit card brand with a fixed numeric id and looks it up again.
 */
package de.brilaro.cewe.xtci.enums;

/**
 * Credit card brands of the CREDIT_CARD payment method.
 */
public enum CreditCard {
    VISA(1),
    MASTER_CARD(2),
    AMERICAN_EXPRESS(3),
    MAESTRO(4),
    DANKORT(5),
    CARTE_BLUE_NATIONALE(6);

    private final int mId;

    CreditCard(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    /**
     * Unknown ids, such as 0 or 7, give null.
     */
    public static CreditCard fromId(int id) {
        for (CreditCard c : values()) {
            if (c.mId == id) {
                return c;
            }
        }
        return null;
    }
}
