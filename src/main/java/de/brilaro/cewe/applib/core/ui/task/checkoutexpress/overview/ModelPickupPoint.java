package de.brilaro.cewe.applib.core.ui.task.checkoutexpress.overview;

import java.util.List;

import de.brilaro.cewe.xtci.enums.DeliveryType;

/**
 * The delivery part of the checkout's overview: how the order comes to the user (by mail, picked
 * up in a store...) and which of these the trading partner offers.
 */
public class ModelPickupPoint {

    private final DeliveryType mDeliveryType;
    private final List<DeliveryType> mOffered;

    public ModelPickupPoint(DeliveryType deliveryType, List<DeliveryType> offered) {
        mDeliveryType = deliveryType;
        mOffered = offered;
    }

    public DeliveryType getDeliveryType() {
        return mDeliveryType;
    }

    public List<DeliveryType> getOffered() {
        return mOffered;
    }

    /**
     * @return true when the user can choose between ways of delivery
     */
    public boolean isChoosable() {
        return mOffered != null && mOffered.size() > 1;
    }
}
