package de.brilaro.cewe.ordertxt.model;

/**
 * A vector element (text, drawing, border, clipart) placed on a page as a PDF.
 */
public class TxTPDF extends TxTObject {

    @Override
    protected String getElementName() {
        return "pdf";
    }
}
