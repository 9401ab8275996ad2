package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview;

import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.Payment;

/**
 * The payment part of the checkout's overview: the chosen way to pay and its name.
 */
public class ModelPayment {

    private final Payment mPayment;
    private final String mName;

    /**
     * @param payment the chosen way to pay, null while none is chosen
     * @param name    its name as the trading partner calls it
     */
    public ModelPayment(Payment payment, String name) {
        mPayment = payment;
        mName = name;
    }

    public Payment getPayment() {
        return mPayment;
    }

    public String getName() {
        return mName;
    }
}
