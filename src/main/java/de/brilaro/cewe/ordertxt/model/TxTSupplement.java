package de.brilaro.cewe.ordertxt.model;

/**
 * An add-on article ordered with a page or document (e.g. designs used on it), with its quantity.
 */
public class TxTSupplement {

    private int mArticleId;
    private int mQuantity;

    void write(TxTWriter w) {
        w.open("supplement");
        w.attr("articleId", mArticleId);
        w.attr("quantity", mQuantity);
        w.close("supplement");
    }

    public int getArticleId() {
        return mArticleId;
    }

    public void setArticleId(int articleId) {
        mArticleId = articleId;
    }

    public int getQuantity() {
        return mQuantity;
    }

    public void setQuantity(int quantity) {
        mQuantity = quantity;
    }
}
