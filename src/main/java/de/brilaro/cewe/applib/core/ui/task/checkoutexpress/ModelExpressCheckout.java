/*
 * Holds one checkout snapshot: the cart and cart state plus the login, billing and shipping
 * address, payment, store, pickup point, last-used, loyalty program and customer card sections.
 * All parts are handed in once through the constructor and only read back through getters. In the
 * checkout screen this snapshot reaches the view through the checkout listener's
 * onCheckoutChanged, which passes it to setModel.
 */
package de.brilaro.cewe.applib.core.ui.task.checkoutexpress;

import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CartState;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelAddress;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelCustomerCard;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelLastUsed;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelLogin;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelLoyaltyProgram;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelPayment;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelPickupPoint;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview.ModelStore;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelCart;

/**
 * Every field is final and is set only in the constructor, so changing any section means building
 * a new instance rather than altering this one.
 */
public class ModelExpressCheckout {
    private final ModelCart mModelCart;
    private final CartState mCartState;
    private final ModelLogin mLogin;
    private final ModelAddress mAddressBilling;
    private final ModelPayment mPayment;
    private final ModelAddress mAddressShipping;
    private final ModelStore mModelStore;

    private final ModelPickupPoint mModelPickupPoint;
    private final ModelLastUsed mModelLastUsed;
    private final ModelLoyaltyProgram mModelLoyaltyProgram;
    private final ModelCustomerCard mModelCustomerCard;


    /**
     * The parameter order differs from the field order: the cart state comes before the cart, and
     * payment sits between the two addresses. Billing and shipping share the ModelAddress type, so
     * passing them in swapped order still compiles.
     */
    public ModelExpressCheckout(
            CartState cartState,
            ModelCart cart,
            ModelLogin login,
            ModelAddress addressBiling,
            ModelPayment payment,
            ModelAddress addressShipping,
            ModelStore modelStore,
            ModelPickupPoint modelPickupPoint,
            ModelLastUsed modelLastUsed,
            ModelLoyaltyProgram modelLoyaltyProgram,
            ModelCustomerCard modelCustomerCard
    ) {
        mModelCart = cart;
        mCartState = cartState;
        mLogin = login;
        mAddressBilling = addressBiling;
        mPayment = payment;
        mAddressShipping = addressShipping;
        mModelStore = modelStore;
        mModelPickupPoint = modelPickupPoint;
        mModelLastUsed = modelLastUsed;
        mModelLoyaltyProgram = modelLoyaltyProgram;
        mModelCustomerCard = modelCustomerCard;
    }

    public ModelCart getModelCart() {
        return mModelCart;
    }

    public ModelLogin getLogin() {
        return mLogin;
    }

    public ModelAddress getAddressBilling() {
        return mAddressBilling;
    }

    public ModelPayment getPayment() {
        return mPayment;
    }

    public ModelAddress getAddressShipping() {
        return mAddressShipping;
    }

    public CartState getCartState() {
        return mCartState;
    }

    public ModelLastUsed getLastUsed() {
        return mModelLastUsed;
    }

    /**
     * The getter name differs from the field: the store location is the value stored as
     * mModelStore.
     */
    public ModelStore getStoreLocation() {
        return mModelStore;
    }

    /**
     * The getter keeps the field prefix in its name, so callers must use getmModelPickupPoint
     * exactly.
     */
    public ModelPickupPoint getmModelPickupPoint() {
        return mModelPickupPoint;
    }

    public ModelLoyaltyProgram getModelLoyaltyProgram() {
        return mModelLoyaltyProgram;
    }

    public ModelCustomerCard getModelCustomerCard() {
        return mModelCustomerCard;
    }
}
