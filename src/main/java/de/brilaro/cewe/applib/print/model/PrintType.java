package de.brilaro.cewe.applib.print.model;

import android.content.Context;
import android.graphics.PointF;

import de.brilaro.cewe.applib.core.utils.UtilArticles;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.Article;

/**
 * A print format: the article it is ordered as, and its size in centimetres, the short side as
 * width (x) and the long side as height (y), as a print is shown upright.
 */
public class PrintType {

    private final int mArticleId;
    private final String mName;
    private final PointF mSize;

    public PrintType(int articleId, String name, PointF size) {
        mArticleId = articleId;
        mName = name;
        mSize = size;
    }

    /**
     * The format of an article of the resources; its size comes from the article's format in
     * millimetres, and is 0 x 0 for an article without one.
     */
    public static PrintType fromArticle(Article article) {
        final Article.Size size = article.getSize();
        final PointF cm = size == null ? new PointF()
                : new PointF(Math.min(size.getWidth(), size.getHeight()) / 10f, Math.max(size.getWidth(), size.getHeight()) / 10f);
        return new PrintType(article.getId(), article.getName(), cm);
    }

    /**
     * @param id        the article id as text, as a prints project keeps it
     * @param mustExist whether an unknown article is an error; if not, it gives null
     * @throws EntityNotFoundException if mustExist and the id names no article of the resources
     */
    public static PrintType fromId(Context context, String id, boolean mustExist) throws EntityNotFoundException {
        final int articleId;
        try {
            articleId = Integer.parseInt(id);
        } catch (NumberFormatException | NullPointerException e) {
            if (mustExist) {
                throw new EntityNotFoundException("no print article '" + id + "'", e);
            }
            return null;
        }
        try {
            return fromArticle(UtilArticles.getArticleProvider(context).getArticleById(articleId));
        } catch (EntityNotFoundException e) {
            if (mustExist) {
                throw e;
            }
            return null;
        }
    }

    /**
     * @return the format of the article, null if the resources don't hold it
     */
    public static PrintType fromArticleId(Context context, int articleId) {
        try {
            return fromId(context, Integer.toString(articleId), false);
        } catch (EntityNotFoundException e) {
            return null;
        }
    }

    /**
     * @return the article id as text, as a prints project keeps it
     */
    public String getId() {
        return Integer.toString(mArticleId);
    }

    public int getArticleId() {
        return mArticleId;
    }

    /**
     * @return the article's name in the resources
     */
    public String getName() {
        return mName;
    }

    /**
     * @return width (short side) and height (long side) in centimetres
     */
    public PointF getSize() {
        return mSize;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PrintType && ((PrintType) o).mArticleId == mArticleId;
    }

    @Override
    public int hashCode() {
        return mArticleId;
    }

    @Override
    public String toString() {
        return "PrintType{" + mArticleId + ", " + mSize.x + " x " + mSize.y + " cm}";
    }
}
