package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.cewe.xtci.model.OrderingDetailsResponseContent;
import de.brilaro.cewe.xtci.model.PayMethod;
import de.brilaro.shoppingcart.Cart;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Where the checkout of a cart stands: the cart as it was calculated, how it is delivered, every
 * way to pay that the trading partner offers and those of them that this cart can take, and the
 * one chosen. Made anew by each calculation of the express checkout.
 */
public class CartState {

    private final Cart mCart;
    private final DeliveryType mDeliveryType;
    private final List<Payment> mAllPayments;
    private final List<Payment> mAvailablePayments;
    private final Payment mSelectedPayment;

    public CartState(Cart cart, DeliveryType deliveryType, List<Payment> allPayments, List<Payment> availablePayments, Payment selectedPayment) {
        mCart = cart;
        mDeliveryType = deliveryType;
        mAllPayments = Collections.unmodifiableList(new ArrayList<>(allPayments));
        mAvailablePayments = Collections.unmodifiableList(new ArrayList<>(availablePayments));
        mSelectedPayment = selectedPayment;
    }

    /**
     * Calculates the state of the cart with the trading partner's ordering details. The delivery
     * is the cart's own, else by mail. Payment at the store needs a pick-up in the store and cash
     * on delivery a delivery by mail; every other way to pay goes with both. The chosen payment
     * is the cart's own while this cart can take it, else none.
     */
    public static CartState calculate(Cart cart, OrderingDetailsResponseContent details) {
        CEWECartProperties props = new CEWECartProperties(cart.getProperties());
        DeliveryType delivery = props.getDeliveryType() != null ? props.getDeliveryType() : DeliveryType.MAIL_ORDER;

        List<Payment> all = new ArrayList<>();
        if (details.getPayMethods() != null) {
            for (PayMethod pm : details.getPayMethods().getPaymethods()) {
                if (pm.getMethod() == null) {
                    continue;
                }
                if (pm.getMethod() == PaymentMethod.ONLINE_TRANSFER) {
                    all.addAll(onlineTransfers(details));
                } else {
                    all.add(Payment.of(pm));
                }
            }
        }

        List<Payment> available = new ArrayList<>();
        for (Payment p : all) {
            if (isPossible(p.getMethod(), delivery)) {
                available.add(p);
            }
        }

        Payment chosen = null;
        if (props.getPaymentMethod() != null) {
            Payment own = new Payment(props.getPaymentMethod(), props.getCreditCardType(), props.getOnlineTransferMethod());
            if (available.contains(own)) {
                chosen = own;
            }
        }
        return new CartState(new Cart(cart), delivery, all, available, chosen);
    }

    /**
     * The online transfers the partner offers, one payment for each transfer method of its list;
     * a single one without a method when the list is empty.
     */
    private static List<Payment> onlineTransfers(OrderingDetailsResponseContent details) {
        List<Payment> transfers = new ArrayList<>();
        JSONArray methods = details.toJSON().optJSONArray("onlineTransferMethods");
        for (int i = 0; methods != null && i < methods.length(); i++) {
            JSONObject m = methods.optJSONObject(i);
            if (m != null && m.optString("id", null) != null) {
                transfers.add(new Payment(PaymentMethod.ONLINE_TRANSFER, null, m.optString("id")));
            }
        }
        if (transfers.isEmpty()) {
            transfers.add(new Payment(PaymentMethod.ONLINE_TRANSFER, null, null));
        }
        return transfers;
    }

    static boolean isPossible(PaymentMethod method, DeliveryType delivery) {
        switch (method) {
            case PAYMENT_AT_STORE:
                return delivery == DeliveryType.POINT_OF_SALES;
            case CASH_ON_DELIVERY:
                return delivery == DeliveryType.MAIL_ORDER;
            default:
                return true;
        }
    }

    /**
     * A copy of the cart as it was calculated.
     */
    public Cart getCart() {
        return mCart;
    }

    public DeliveryType getDeliveryType() {
        return mDeliveryType;
    }

    /**
     * Every way to pay that the trading partner offers.
     */
    public List<Payment> getAllPayments() {
        return mAllPayments;
    }

    /**
     * The ways to pay that this cart can take.
     */
    public List<Payment> getAvailablePayments() {
        return mAvailablePayments;
    }

    /**
     * The chosen way to pay, null while none (or none this cart can take) is chosen.
     */
    public Payment getSelectedPayment() {
        return mSelectedPayment;
    }
}
