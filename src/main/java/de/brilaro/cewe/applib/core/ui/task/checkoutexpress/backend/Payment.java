package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend;

import java.util.Objects;

import de.brilaro.cewe.xtci.enums.CreditCard;
import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.cewe.xtci.model.PayMethod;

/**
 * One way to pay that the checkout offers: the method, and for card payments the card brand, for
 * online transfers the transfer method (an id of the order service's list). Two payments are
 * equal when all three are, so a card payment of another brand is another payment.
 */
public final class Payment {

    private final PaymentMethod mMethod;
    private final CreditCard mCreditCard;
    private final String mOnlineTransferMethod;

    public Payment(PaymentMethod method, CreditCard creditCard, String onlineTransferMethod) {
        mMethod = method;
        mCreditCard = creditCard;
        mOnlineTransferMethod = onlineTransferMethod;
    }

    /**
     * The payment of an entry of the order service's pay method list.
     */
    public static Payment of(PayMethod payMethod) {
        return new Payment(payMethod.getMethod(), payMethod.getCreditCard(), null);
    }

    public PaymentMethod getMethod() {
        return mMethod;
    }

    /**
     * The card brand, null for other methods (and for a card payment of no given brand).
     */
    public CreditCard getCreditCard() {
        return mCreditCard;
    }

    /**
     * The id of the online transfer method, null for other methods.
     */
    public String getOnlineTransferMethod() {
        return mOnlineTransferMethod;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Payment)) {
            return false;
        }
        Payment p = (Payment) o;
        return mMethod == p.mMethod && mCreditCard == p.mCreditCard && Objects.equals(mOnlineTransferMethod, p.mOnlineTransferMethod);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mMethod, mCreditCard, mOnlineTransferMethod);
    }

    @Override
    public String toString() {
        return "Payment{" + mMethod + (mCreditCard != null ? ", " + mCreditCard : "")
                + (mOnlineTransferMethod != null ? ", " + mOnlineTransferMethod : "") + "}";
    }
}
