package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview;

import de.brilaro.cewe.xtci.model.StoreLocation;

/**
 * What the user chose last time, offered again in the checkout's overview: the store of the last
 * order picked up in a store.
 */
public class ModelLastUsed {

    private final StoreLocation mLastStore;

    /**
     * @param lastStore the store the order service keeps for the user, null if it keeps none
     */
    public ModelLastUsed(StoreLocation lastStore) {
        mLastStore = lastStore;
    }

    public StoreLocation getLastStore() {
        return mLastStore;
    }
}
