package de.brilaro.cewe.xtci.enums;

/**
 * Kinds and check states of a user's addresses at the order service.
 */
public final class AddressEnums {

    private AddressEnums() {
    }

    public enum Type {
        Billing,
        Shipping
    }

    /**
     * Verified: the service's address check accepted it; Trusted: the user confirmed it as entered.
     */
    public enum Status {
        Unchecked,
        Verified,
        Trusted
    }
}
