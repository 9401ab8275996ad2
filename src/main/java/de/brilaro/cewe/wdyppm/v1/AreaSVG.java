package de.brilaro.cewe.wdyppm.v1;

import std.datasource.abstractions.dao.Id;

/**
 * A vector graphic in an area. The inner matrix maps the graphic's document coordinates into
 * the area.
 */
public class AreaSVG extends AreaAbstraction {

    private static final String KEY_DOCUMENT_WIDTH = "documentWidth";
    private static final String KEY_DOCUMENT_HEIGHT = "documentHeight";

    AreaSVG(Area area) {
        super(area);
    }

    /**
     * @return the graphic, or null if none is set
     */
    public Id getSVG() {
        return parseId(mArea.content);
    }

    /**
     * Sets the graphic and the size of its document.
     */
    public void setSVG(Id svg, float documentWidth, float documentHeight) {
        mArea.content = toJson(svg);
        mArea.setSetting(KEY_DOCUMENT_WIDTH, Float.toString(documentWidth));
        mArea.setSetting(KEY_DOCUMENT_HEIGHT, Float.toString(documentHeight));
    }

    /**
     * @return the width of the graphic's document; the area's width when not known
     */
    public float getDocumentWidth() {
        String w = mArea.getSetting(KEY_DOCUMENT_WIDTH);
        return w == null ? mArea.getWidth() : Float.parseFloat(w);
    }

    /**
     * @return the height of the graphic's document; the area's height when not known
     */
    public float getDocumentHeight() {
        String h = mArea.getSetting(KEY_DOCUMENT_HEIGHT);
        return h == null ? mArea.getHeight() : Float.parseFloat(h);
    }

    public void getInnerMatrix(float[] dest) {
        readMatrix(mArea.matrix, dest);
    }

    public void setInnerMatrix(float[] values) {
        mArea.matrix = writeMatrix(values);
    }
}
