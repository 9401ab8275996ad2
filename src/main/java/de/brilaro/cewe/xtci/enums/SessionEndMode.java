package de.brilaro.cewe.xtci.enums;

/**
 * How a session of the order service ends: normally after an order or a finished visit, or
 * aborted.
 */
public enum SessionEndMode {
    NORMAL,
    ABORTED
}
