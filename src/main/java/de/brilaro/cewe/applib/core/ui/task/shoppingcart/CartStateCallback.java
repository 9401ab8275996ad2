package de.brilaro.cewe.applib.core.ui.task.shoppingcart;

/**
 * Tells the cart screen what the cart view can't handle itself.
 */
public interface CartStateCallback {

    /**
     * The cart holds no project (any more).
     */
    void onCartEmpty();

    /**
     * The user wants to order the cart.
     */
    default void onCheckout() {
    }
}
