package de.brilaro.cewe.ordertxt.model;

import com.brilaro.wdg.Scalar;

import de.brilaro.cewe.xtci.model.Splits;

import java.io.File;

/**
 * An object placed on a page of a production order: its file, its centre (x, y), size and rotation
 * on the page, its stacking order z, and the object it belongs to (an alpha mask or border refers
 * to its image by that number). Lengths are in tenths of a millimetre.
 */
public class TxTObject {

    private File mFile;
    private Scalar<Scalar.UnitLength> mX;
    private Scalar<Scalar.UnitLength> mY;
    private Scalar<Scalar.UnitLength> mWidth;
    private Scalar<Scalar.UnitLength> mHeight;
    private double mRotation;
    private int mZ;
    private Integer mRefObject;
    private Splits mSplits;

    /**
     * The element name of the object in the order file.
     */
    protected String getElementName() {
        return "object";
    }

    /**
     * Adds the object's own attributes to its element.
     */
    protected void writeAttributes(TxTWriter w) {
    }

    void write(TxTWriter w) {
        w.open(getElementName());
        w.attr("file", mFile);
        w.attr("x", mX);
        w.attr("y", mY);
        w.attr("width", mWidth);
        w.attr("height", mHeight);
        w.attr("rotation", mRotation);
        w.attr("z", mZ);
        w.attr("refObject", mRefObject);
        writeAttributes(w);
        if (mSplits != null) {
            w.endAttributes();
            for (File part : mSplits.getFiles()) {
                w.open("split");
                w.attr("file", part);
                w.close("split");
            }
        }
        w.close(getElementName());
    }

    public File getFile() {
        return mFile;
    }

    public void setFile(File file) {
        mFile = file;
    }

    public Scalar<Scalar.UnitLength> getX() {
        return mX;
    }

    public void setX(Scalar<Scalar.UnitLength> x) {
        mX = x;
    }

    public Scalar<Scalar.UnitLength> getY() {
        return mY;
    }

    public void setY(Scalar<Scalar.UnitLength> y) {
        mY = y;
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

    /**
     * Rotation in degrees, clockwise.
     */
    public double getRotation() {
        return mRotation;
    }

    public void setRotation(double rotation) {
        mRotation = rotation;
    }

    public int getZ() {
        return mZ;
    }

    public void setZ(int z) {
        mZ = z;
    }

    public Integer getRefObject() {
        return mRefObject;
    }

    public void setRefObject(Integer refObject) {
        mRefObject = refObject;
    }

    /**
     * The parts of a large file (a video) that are uploaded one by one, null for other objects.
     */
    public Splits getSplits() {
        return mSplits;
    }

    public void setSplits(Splits splits) {
        mSplits = splits;
    }

    @Override
    public String toString() {
        return getElementName() + "{" + (mFile != null ? mFile.getName() : null) + ", z=" + mZ + ", ref=" + mRefObject + "}";
    }
}
