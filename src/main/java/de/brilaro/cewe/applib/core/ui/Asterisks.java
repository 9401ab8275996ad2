package de.brilaro.cewe.applib.core.ui;

/**
 * How many asterisks follow a price, pointing to the footnote of that level (see
 * Formatter.formatMoney); LEVEL_NONE adds none.
 */
public enum Asterisks {
    LEVEL_NONE,
    LEVEL_ONE,
    LEVEL_TWO,
    LEVEL_THREE,
    LEVEL_FOUR
}
