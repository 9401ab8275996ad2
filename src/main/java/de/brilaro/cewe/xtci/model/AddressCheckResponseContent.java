package de.brilaro.cewe.xtci.model;

/**
 * Content of an address check answer: the checked address with its error and recommendations.
 */
public class AddressCheckResponseContent {

    private Addresses mAddresses;

    public Addresses getAddresses() {
        return mAddresses;
    }

    public void setAddresses(Addresses addresses) {
        mAddresses = addresses;
    }
}
