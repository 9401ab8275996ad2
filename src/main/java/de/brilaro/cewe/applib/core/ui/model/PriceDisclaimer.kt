package de.brilaro.cewe.applib.core.ui.model

/**
 * The note that goes with prices (taxes, shipping costs) under product tiles and price lists.
 */
object PriceDisclaimer {

    /**
     * Which note a place shows: the one of product tiles and bars, the one of the price list, or
     * none.
     */
    enum class DisclaimerType {
        NORMAL,
        PRICELIST,
        NONE
    }
}
