package de.brilaro.cewe.xtci.enums;

/**
 * Payment methods of the order service; the id is the one its pay method lists carry.
 */
public enum PaymentMethod {
    BILL(1),
    CREDIT_CARD(2),
    DEBIT_NOTE(3),
    CASH_ON_DELIVERY(4),
    PAYPAL(5),
    SOFORTUEBERWEISUNG(6),
    ONLINE_TRANSFER(7),
    PAYMENT_AT_STORE(8),
    PAYU(9),
    PAYDIREKT(10),
    TRUSTLY(11),
    BRAZILIANCHECKCARD(12);

    private final int mId;

    PaymentMethod(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public static PaymentMethod fromId(int id) {
        for (PaymentMethod m : values()) {
            if (m.mId == id) {
                return m;
            }
        }
        return null;
    }
}
