package de.brilaro.cewe.cart;

import de.brilaro.cewe.xtci.enums.CreditCard;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.enums.PaymentMethod;
import de.brilaro.core.collections.TypedMap;

/**
 * The checkout choices stored in a cart's property map: currency, billing and shipping address ids
 * at the order service, delivery type, store for point-of-sale delivery, and payment method with
 * card brand or online transfer method. Setting null removes a choice.
 */
public class CEWECartProperties {

    public static final String CURRENCY = "cart.currency";
    public static final String BILLING_ADDRESS = "cart.billingAddress";
    public static final String SHIPPING_ADDRESS = "cart.shippingAddress";
    public static final String DELIVERY_TYPE = "cart.deliveryType";
    public static final String POINT_OF_SALES_LOCATION_ID = "cart.pointOfSalesLocationId";
    public static final String PAYMENT_METHOD = "cart.paymentMethod";
    public static final String CREDIT_CARD_TYPE = "cart.creditCardType";
    public static final String ONLINE_TRANSFER_METHOD = "cart.onlineTransferMethod";

    private final TypedMap mProperties;

    public CEWECartProperties(TypedMap properties) {
        mProperties = properties != null ? properties : new TypedMap();
    }

    /**
     * The map the choices are stored in.
     */
    public TypedMap getProperties() {
        return mProperties;
    }

    private void setString(String key, String value) {
        if (value == null) {
            mProperties.getEntry(key).remove();
        } else {
            mProperties.getEntry(key).setString(value);
        }
    }

    private <E extends Enum<E>> E getEnum(String key, Class<E> type) {
        String v = mProperties.getEntry(key).getString();
        if (v == null) {
            return null;
        }
        try {
            return Enum.valueOf(type, v);
        } catch (IllegalArgumentException e) {
            // a value of an older version that no longer exists counts as no choice
            return null;
        }
    }

    /**
     * ISO code of the cart's currency.
     */
    public String getCurrency() {
        return mProperties.getEntry(CURRENCY).getString();
    }

    public void setCurrency(String currency) {
        setString(CURRENCY, currency);
    }

    public Long getBillingAddress() {
        return mProperties.getEntry(BILLING_ADDRESS).getLong();
    }

    public void setBillingAddress(Long addressId) {
        setString(BILLING_ADDRESS, addressId != null ? addressId.toString() : null);
    }

    /**
     * Null when the order goes to the billing address.
     */
    public Long getShippingAddress() {
        return mProperties.getEntry(SHIPPING_ADDRESS).getLong();
    }

    public void setShippingAddress(Long addressId) {
        setString(SHIPPING_ADDRESS, addressId != null ? addressId.toString() : null);
    }

    public DeliveryType getDeliveryType() {
        return getEnum(DELIVERY_TYPE, DeliveryType.class);
    }

    public void setDeliveryType(DeliveryType deliveryType) {
        setString(DELIVERY_TYPE, deliveryType != null ? deliveryType.name() : null);
    }

    /**
     * The store an order is picked up at, null when none is chosen.
     */
    public Integer getPointOfSalesLocationId() {
        return mProperties.getEntry(POINT_OF_SALES_LOCATION_ID).getInt();
    }

    public void setPointOfSalesLocationId(Integer locationId) {
        setString(POINT_OF_SALES_LOCATION_ID, locationId != null ? locationId.toString() : null);
    }

    public PaymentMethod getPaymentMethod() {
        return getEnum(PAYMENT_METHOD, PaymentMethod.class);
    }

    public void setPaymentMethod(PaymentMethod paymentMethod) {
        setString(PAYMENT_METHOD, paymentMethod != null ? paymentMethod.name() : null);
    }

    public CreditCard getCreditCardType() {
        return getEnum(CREDIT_CARD_TYPE, CreditCard.class);
    }

    public void setCreditCardType(CreditCard creditCard) {
        setString(CREDIT_CARD_TYPE, creditCard != null ? creditCard.name() : null);
    }

    public String getOnlineTransferMethod() {
        return mProperties.getEntry(ONLINE_TRANSFER_METHOD).getString();
    }

    public void setOnlineTransferMethod(String onlineTransferMethod) {
        setString(ONLINE_TRANSFER_METHOD, onlineTransferMethod);
    }
}
