package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview;

import de.brilaro.cewe.xtci.model.StoreLocation;

/**
 * The store part of the checkout's overview: where an order picked up in a store goes.
 */
public class ModelStore {

    private final StoreLocation mStore;

    /**
     * @param store the store of the cart, null while none is chosen
     */
    public ModelStore(StoreLocation store) {
        mStore = store;
    }

    public StoreLocation getStore() {
        return mStore;
    }
}
