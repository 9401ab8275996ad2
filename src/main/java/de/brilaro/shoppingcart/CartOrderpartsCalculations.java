package de.brilaro.shoppingcart;

import java.io.Serializable;

/**
 * The cart an order is placed for, handed on (e.g. in an intent) from the checkout to the order
 * preparation.
 */
public class CartOrderpartsCalculations implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Cart mOriginalCart;

    /**
     * Keeps a copy of cart, so later changes of the cart do not change the order.
     */
    public CartOrderpartsCalculations(Cart cart) {
        mOriginalCart = new Cart(cart);
    }

    public Cart getOriginalCart() {
        return mOriginalCart;
    }
}
