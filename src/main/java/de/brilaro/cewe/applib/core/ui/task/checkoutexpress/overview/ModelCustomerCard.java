package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview;

/**
 * The customer card part of the checkout's overview: the number of the trading partner's card the
 * order is booked on. The order service keeps no such card, so the express checkout has none to
 * show and hands null for it.
 */
public class ModelCustomerCard {

    private final String mCardNumber;

    public ModelCustomerCard(String cardNumber) {
        mCardNumber = cardNumber;
    }

    public String getCardNumber() {
        return mCardNumber;
    }
}
