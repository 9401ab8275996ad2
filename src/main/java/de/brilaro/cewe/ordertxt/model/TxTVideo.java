package de.brilaro.cewe.ordertxt.model;

/**
 * A video stored with the order, shown on the page as a QR code; its data travels in splits, its
 * file names only the video.
 */
public class TxTVideo extends TxTObject {

    private String mText;

    @Override
    protected String getElementName() {
        return "video";
    }

    @Override
    protected void writeAttributes(TxTWriter w) {
        w.attr("text", mText);
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        mText = text;
    }
}
