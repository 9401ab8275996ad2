package de.brilaro.cewe.applib.core.analytics.actions;

/**
 * What the user did in the shopping cart.
 */
public enum ShoppingCartAction {
    SCREMOVE
}
