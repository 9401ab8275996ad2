package de.brilaro.cewe.ordertxt.model;

/**
 * A PDF of the whole page that marks where a refinement (e.g. gold foil or spot varnish) is
 * applied; the spot colour names the refinement.
 */
public class TxtSpotPdf extends TxTPDF {

    private String mSpotColor;

    @Override
    protected String getElementName() {
        return "spotpdf";
    }

    @Override
    protected void writeAttributes(TxTWriter w) {
        w.attr("spotColor", mSpotColor);
    }

    public String getSpotColor() {
        return mSpotColor;
    }

    public void setSpotColor(String spotColor) {
        mSpotColor = spotColor;
    }
}
