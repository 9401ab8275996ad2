package de.brilaro.cewe.ordertxt.model;

/**
 * A photo on a page, with the photo's name as text and its unique id; optimize lets the lab
 * improve it automatically.
 */
public class TxTImage extends TxTObject {

    private int mUniqueId;
    private String mText;
    private boolean mOptimize = true;

    @Override
    protected String getElementName() {
        return "image";
    }

    @Override
    protected void writeAttributes(TxTWriter w) {
        w.attr("uniqueId", mUniqueId);
        w.attr("text", mText);
        w.attr("optimize", mOptimize);
    }

    public int getUniqueId() {
        return mUniqueId;
    }

    public void setUniqueId(int uniqueId) {
        mUniqueId = uniqueId;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }

    public boolean isOptimize() {
        return mOptimize;
    }

    public void setOptimize(boolean optimize) {
        mOptimize = optimize;
    }
}
