package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview;

import de.brilaro.cewe.xtci.model.Address;

/**
 * An address part of the checkout's overview (billing or shipping).
 */
public class ModelAddress {

    private final Address mAddress;
    private final boolean mSameAsBilling;

    /**
     * @param address       the address, null while the user has none of the kind
     * @param sameAsBilling true for a shipping that goes to the billing address
     */
    public ModelAddress(Address address, boolean sameAsBilling) {
        mAddress = address;
        mSameAsBilling = sameAsBilling;
    }

    public Address getAddress() {
        return mAddress;
    }

    public boolean isSameAsBilling() {
        return mSameAsBilling;
    }
}
