package de.brilaro.cewe.ordertxt.model;

/**
 * Ready-made production content (e.g. a licensed design) placed instead of what the area shows:
 * its content id and the add-on article it is billed as (null for content without price).
 */
public class TxTContent extends TxTObject {

    private String mContentId;
    private Integer mArticleId;

    @Override
    protected String getElementName() {
        return "content";
    }

    @Override
    protected void writeAttributes(TxTWriter w) {
        w.attr("contentId", mContentId);
        w.attr("articleId", mArticleId);
    }

    public String getContentId() {
        return mContentId;
    }

    public void setContentId(String contentId) {
        mContentId = contentId;
    }

    public Integer getArticleId() {
        return mArticleId;
    }

    public void setArticleId(Integer articleId) {
        mArticleId = articleId;
    }
}
