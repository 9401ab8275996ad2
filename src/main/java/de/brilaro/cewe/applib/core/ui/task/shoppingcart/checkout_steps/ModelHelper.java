package de.brilaro.cewe.applib.core.ui.task.shoppingcart.checkout_steps;

import de.brilaro.cewe.applib.core.modules.CWMCart;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.shoppingcart.Cart;
import de.brilaro.shoppingcart.Order;

import java.io.IOException;

import org.slf4j.LoggerFactory;

/**
 * Changes of the cart that the cart and checkout screens share.
 */
public final class ModelHelper {

    private ModelHelper() {
    }

    /**
     * Takes the order (the cart's order with its id) out of the cart and keeps the cart.
     *
     * @return the order taken out, null when the cart has no order of that id
     */
    public static Order removeOrder(Order order, UIController<?> controller) {
        Cart cart = controller.getCEWE().getModule(CWMCart.class).getCartmanager().getCart();
        Order removed = null;
        synchronized (cart) {
            for (Order o : cart.getOrders()) {
                if (o.getId().equals(order.getId())) {
                    cart.getOrders().remove(o);
                    removed = o;
                    break;
                }
            }
        }
        if (removed != null) {
            try {
                cart.commit();
            } catch (IOException e) {
                LoggerFactory.getLogger(ModelHelper.class).error("the cart can't be kept", e);
            }
        }
        return removed;
    }
}
