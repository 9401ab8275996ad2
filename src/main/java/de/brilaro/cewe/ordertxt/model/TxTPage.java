/*
 * Holds one page of a production order and writes it as a "page" element through TxTWriter. write
 * opens the element with its position and size, then writes the background, the add-ons and the
 * objects as children in that order, skipping any that is null, and closes it. TxTWriter ends the
 * start tag when the first child opens, and writes a self-closing tag when no child was written.
 */
package de.brilaro.cewe.ordertxt.model;

import com.brilaro.wdg.Scalar;

import java.util.List;

/**
 * One page of a production order: its position in the product, its size in tenths of a
 * millimetre, its objects, its production background and the add-ons used on it.
 */
public class TxTPage {

    private int mPosition;
    private Scalar<Scalar.UnitLength> mWidth;
    private Scalar<Scalar.UnitLength> mHeight;
    private List<TxTObject> mObjects;
    private TxTBackground mBackground;
    private List<TxTSupplement> mSupplements;

    void write(TxTWriter w) {
        w.open("page");
        // The int position is always written, even when it is 0, while a null width or height is
        // left out by attr.
        w.attr("position", mPosition);
        w.attr("width", mWidth);
        w.attr("height", mHeight);
        if (mBackground != null) {
            mBackground.write(w);
        }
        if (mSupplements != null) {
            for (TxTSupplement s : mSupplements) {
                s.write(w);
            }
        }
        // Objects are written in list order after the background and add-ons; stacking is carried
        // by each object's z attribute, and the list is not sorted here.
        if (mObjects != null) {
            for (TxTObject o : mObjects) {
                o.write(w);
            }
        }
        w.close("page");
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public Scalar<Scalar.UnitLength> getWidth() {
        return mWidth;
    }

    public void setWidth(Scalar<Scalar.UnitLength> width) {
        mWidth = width;
    }

    public Scalar<Scalar.UnitLength> getHeight() {
        return mHeight;
    }

    public void setHeight(Scalar<Scalar.UnitLength> height) {
        mHeight = height;
    }

    public List<TxTObject> getObjects() {
        return mObjects;
    }

    public void setObjects(List<TxTObject> objects) {
        mObjects = objects;
    }

    public TxTBackground getBackground() {
        return mBackground;
    }

    public void setBackground(TxTBackground background) {
        mBackground = background;
    }

    /**
     * Null while the page has no add-ons.
     */
    public List<TxTSupplement> getSupplements() {
        return mSupplements;
    }

    public void setSupplements(List<TxTSupplement> supplements) {
        mSupplements = supplements;
    }
}
