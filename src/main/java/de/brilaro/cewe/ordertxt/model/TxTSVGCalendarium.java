package de.brilaro.cewe.ordertxt.model;

/**
 * The calendarium (the dates grid) of a calendar page as an SVG, with the id of its area.
 */
public class TxTSVGCalendarium extends TxTSVG {

    private String mAreaId;

    @Override
    protected String getElementName() {
        return "calendarium";
    }

    @Override
    protected void writeAttributes(TxTWriter w) {
        w.attr("areaId", mAreaId);
    }

    public String getAreaId() {
        return mAreaId;
    }

    public void setAreaId(String areaId) {
        mAreaId = areaId;
    }
}
