package de.brilaro.cewe.applib.core.analytics.actions;

/**
 * What the user did with the order notifications offer.
 */
public enum PushStateAction {
    ORDER_SHOW,
    ORDER_ON,
    ORDER_CLICK
}
