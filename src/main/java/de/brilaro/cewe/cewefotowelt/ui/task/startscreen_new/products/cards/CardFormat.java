package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards;

import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.resources.ArticleProvider;

/**
 * A format of greeting cards, made by one article: its name, size and price come from the
 * article data.
 */
public class CardFormat {

    /**
     * The card formats of the start screen and their articles.
     */
    public enum Config {
        FOLDED(7235, R.drawable.prod_more_products_01),
        FLAT(7236, R.drawable.prod_more_products_01);

        public final int mArticleId;
        final int mImageRes;

        Config(int articleId, int imageRes) {
            mArticleId = articleId;
            mImageRes = imageRes;
        }
    }

    private final ViewContext mViewContext;
    private final Config mConfig;
    private final String mTitle;
    private final String mSize;

    private CardFormat(ViewContext viewContext, Config config, String title, String size) {
        mViewContext = viewContext;
        mConfig = config;
        mTitle = title;
        mSize = size;
    }

    /**
     * Reads the format's article; waits until the resources are loaded.
     */
    public static CardFormat getByConfig(ViewContext viewContext, Config config) throws InterruptedException {
        final ArticleProvider articles = viewContext.getArticleProvider();
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        return new CardFormat(viewContext, config, articles.getName(config.mArticleId),
                UtilProductInfo.getReadablePrintSize(config.mArticleId, articles));
    }

    public Config getConfig() {
        return mConfig;
    }

    public int getArticleId() {
        return mConfig.mArticleId;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * @return the size of the card
     */
    public String getSubtitle() {
        return mSize;
    }

    /**
     * @return the sizes the format comes in, for its information
     */
    public String getInfoText() {
        return mViewContext.getContext().getString(R.string.st_tile_available_sizes, mSize);
    }

    /**
     * @return the price of one card; reads the article's prices
     */
    public String getPrice() {
        return UtilProductInfo.getPrice(mConfig.mArticleId, true, mViewContext.getContext(), mViewContext.getArticleProvider(), true);
    }

    public int getImageRes() {
        return mConfig.mImageRes;
    }

    /**
     * @return the picture of an empty card of the format
     */
    public int getBlankImageRes() {
        return mConfig.mImageRes;
    }
}
