package de.brilaro.cewe.ordertxt.model;

/**
 * A grey mask that cuts the shape of the image it refers to (refObject); dark is transparent.
 */
public class TxtAlphaMask extends TxTImage {

    @Override
    protected String getElementName() {
        return "alphamask";
    }
}
