package de.brilaro.cewe.xtci.enums;

/**
 * The reason a user gives for ending a session without ordering; BLANK when none was given.
 */
public enum SessionEndReason {
    BLANK,
    TOO_EXPENSIVE,
    SHIPPING_COSTS,
    PAYMENT_METHODS,
    OTHERS
}
