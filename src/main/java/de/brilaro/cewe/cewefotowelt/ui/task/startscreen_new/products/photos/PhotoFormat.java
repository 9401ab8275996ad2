package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photos;

import android.util.Pair;

import de.brilaro.cewe.applib.core.ProductData;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.model.Article;

import java.util.List;

/**
 * A kind of photo prints on the photo page: prints on glossy or on matte paper, instant prints
 * from a store, or posters. Its articles are those that have all the categories of its config;
 * its price is the lowest of theirs.
 */
public class PhotoFormat {

    /**
     * The photo formats of the start screen: the product line, the paper that narrows it down
     * (null for any) and how the tile shows it (0 for a text it does not have).
     */
    public enum Config {
        PRINTS_GLOSSY(ArticleCategory.Photoprint, ArticleCategory.GlossyPrint, true, R.drawable.prod_more_products_01,
                R.string.glossy, R.string.st_tile_paper_premium_glossy_description),
        PRINTS_MATT(ArticleCategory.Photoprint, ArticleCategory.MatPrint, false, R.drawable.prod_more_products_01,
                R.string.mat, R.string.st_tile_paper_premium_matt_description),
        INSTANT_PRINTS(ArticleCategory.InstantPrint, null, true, R.drawable.prod_more_products_01,
                0, 0),
        POSTER(ArticleCategory.Poster, null, true, R.drawable.prod_more_products_01,
                0, 0);

        final ArticleCategory mCategory;
        final ArticleCategory mPaper;
        final boolean mGloss;
        final int mImageRes;
        final int mSubtitleRes;
        final int mInfoRes;

        Config(ArticleCategory category, ArticleCategory paper, boolean gloss, int imageRes, int subtitleRes, int infoRes) {
            mCategory = category;
            mPaper = paper;
            mGloss = gloss;
            mImageRes = imageRes;
            mSubtitleRes = subtitleRes;
            mInfoRes = infoRes;
        }

        ArticleCategory[] getCategories() {
            return mPaper == null ? new ArticleCategory[]{mCategory} : new ArticleCategory[]{mCategory, mPaper};
        }
    }

    private final ViewContext mViewContext;
    private final Config mConfig;
    private final List<Integer> mArticles;
    private final String mTitle;
    private final String mSubtitle;
    private final String mInfoText;

    private PhotoFormat(ViewContext viewContext, Config config, List<Integer> articles, String title, String subtitle, String infoText) {
        mViewContext = viewContext;
        mConfig = config;
        mArticles = articles;
        mTitle = title;
        mSubtitle = subtitle;
        mInfoText = infoText;
    }

    /**
     * Reads the format's articles; waits until the resources are loaded.
     */
    public static PhotoFormat getByConfig(ViewContext viewContext, Config config) throws InterruptedException {
        final ArticleProvider articles = viewContext.getArticleProvider();
        if (Thread.interrupted()) {
            throw new InterruptedException();
        }
        final String title = config.mCategory == ArticleCategory.InstantPrint
                ? viewContext.getContext().getString(R.string.st_tile_title_instantprint)
                : config.mCategory == ArticleCategory.Poster ? viewContext.getContext().getString(R.string.pl_product_premium_poster)
                : ProductData.getPhotoprintProductName(viewContext.getContext());
        return new PhotoFormat(viewContext, config, articles.getArticlesByCategories(config.getCategories()), title,
                config.mSubtitleRes == 0 ? null : viewContext.getContext().getString(config.mSubtitleRes),
                config.mInfoRes == 0 ? null : viewContext.getContext().getString(config.mInfoRes));
    }

    /**
     * @return whether the service offers articles of the format
     */
    public boolean isAvailable() {
        return !mArticles.isEmpty();
    }

    public Config getConfig() {
        return mConfig;
    }

    public ArticleCategory getArticleCategory() {
        return mConfig.mCategory;
    }

    /**
     * @return whether the prints are on glossy paper
     */
    public boolean isGloss() {
        return mConfig.mGloss;
    }

    public int getImageRes() {
        return mConfig.mImageRes;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * @return the paper of the prints, null when the format has none of its own
     */
    public String getSubtitle() {
        return mSubtitle;
    }

    /**
     * @return the text of the format's information, null for none
     */
    public String getInfoText() {
        return mInfoText;
    }

    /**
     * @return the lowest price of the format's articles and the article that has it (null when
     * none has a price); reads the article prices
     */
    public Pair<String, Article> getPriceWithArticle() {
        return UtilProductInfo.getLowestPriceWithArticle(mArticles, mViewContext.getArticleProvider(),
                mViewContext.getContext());
    }

    /**
     * @return the lowest price of the format's articles, empty when none has one
     */
    public String getPrice() {
        return getPriceWithArticle().first;
    }
}
