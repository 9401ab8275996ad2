package de.brilaro.cewe.ordertxt.model;

/**
 * A vector element placed on a page as an SVG.
 */
public class TxTSVG extends TxTObject {

    @Override
    protected String getElementName() {
        return "svg";
    }
}
