package de.brilaro.cewe.applib.core.analytics;

/**
 * How the user came to a trading partner.
 */
public enum PartnerSelectionType {
}
