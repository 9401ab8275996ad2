package de.brilaro.cewe.applib.core.ui.task.shoppingcart.checkout_steps;

import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.cart.CEWECartProperties;
import de.brilaro.cewe.xtci.enums.DeliveryType;

/**
 * What a checkout step changes in the cart's settings, gathered while the step is open and
 * written to the cart at once by {@link #commit()}; a step left without commit changes nothing.
 */
public class CartChanges {

    private final CWMCart mCart;
    private boolean mShippingAddressChanged;
    private Long mShippingAddress;
    private DeliveryType mDeliveryType;

    public CartChanges(CWMCart cart) {
        mCart = cart;
    }

    /**
     * @param addressId the shipping address, null to ship to the billing address
     */
    public CartChanges setShippingAddress(Long addressId) {
        mShippingAddressChanged = true;
        mShippingAddress = addressId;
        return this;
    }

    public CartChanges setDeliveryType(DeliveryType deliveryType) {
        mDeliveryType = deliveryType;
        return this;
    }

    /**
     * @return true when the step changed something
     */
    public boolean hasChanges() {
        return mShippingAddressChanged || mDeliveryType != null;
    }

    /**
     * Writes the changes into the cart's settings and keeps the cart.
     */
    public void commit() {
        if (!hasChanges()) {
            return;
        }
        CEWECartProperties props = mCart.getProperties();
        if (mShippingAddressChanged) {
            props.setShippingAddress(mShippingAddress);
        }
        if (mDeliveryType != null) {
            props.setDeliveryType(mDeliveryType);
        }
        mCart.getCartmanager().getCart().setProperties(props.getProperties());
        mCart.commit();
    }
}
