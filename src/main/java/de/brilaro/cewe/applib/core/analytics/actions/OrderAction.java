package de.brilaro.cewe.applib.core.analytics.actions;

/**
 * The steps of placing an order.
 */
public enum OrderAction {
    STARTED,
    LOGIN_STARTED,
    LOGIN_SUCCESSFUL,
    REGISTRATION_STARTED,
    REGISTRATION_SUCCESSFULL,
    RENDER_STARTED,
    UPLOAD_STARTED,
    PAYMENT_SUCCESSFUL,
    SUCCESSFUL
}
