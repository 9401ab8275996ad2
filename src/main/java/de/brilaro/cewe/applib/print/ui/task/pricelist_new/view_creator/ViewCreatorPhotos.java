/*
 * Builds the price-list screens for photo products and keeps the user's product choice between
 * them. createFormatOrTypeView lists the price-list categories that have at least one supported
 * article. A click there stores the chosen category both in the PriceListState and in a
 * PhotosSpecificState kept inside it. createPaperView reads that stored category and, for
 * Photoprint only, lists its individual articles; a click there stores the article number.
 * createPriceListView and getTitleForState read these values back, and all strings come through a
 * StringProviderPhotos wrapped around the given provider.
 */
package de.brilaro.cewe.applib.print.ui.task.pricelist_new.view_creator;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.AbsViewPriceList;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.IViewCreator;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListFootnoteManager;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListState;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.ViewCreatorPricelist;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.ViewPriceListEntry;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.pricelist_detail.ViewPriceListDetails;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.util.UtilPrintTypes;
import de.brilaro.cewe.applib.print.util.printutils.UtilCreativePrintArticles;
import de.brilaro.cewe.applib.print.util.printutils.UtilXtciPrintArticles;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.Forked;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Generiert Views für Photo-Produkte
 */
public class ViewCreatorPhotos implements IViewCreator {

    private AbsViewPriceList.IStringProviderPriceList mStringProvider;
    Context mContext;
    ViewCreatorPricelist mGenericCreator;
    ArticleProvider mArticleProvider;

    /**
     * Erzeugt einen ViewCreator für Photoprodukte
     *
     * @param c               Context
     * @param strProvider     StringProvider, der Strings zu den Props liefert
     * @param articleProvider ArticleProvider, um Informationen zu den Preisen zu erhalten
     */
    public ViewCreatorPhotos(Context c, AbsViewPriceList.IStringProviderPriceList strProvider,
                             ArticleProvider articleProvider, ViewCreatorPricelist genericCreator) {
        mContext = c;
        mArticleProvider = articleProvider;
        mGenericCreator = genericCreator;
        // The given provider is wrapped, so product-category names come from StringProviderPhotos
        // and all other strings come from the original provider.
        mStringProvider = new StringProviderPhotos(c, strProvider, articleProvider);
    }

    /**
     * Bestimmt die passenden Artikel-Props, um einen Preis fuer ein Produkt anzuzeigen
     *
     * @param category
     * @return List< Integer >
     */
    final List<Integer> getArticlesForProduct(ArticleCategory category) {
        List<Integer> articles;
        switch (category) {
            case Photoprint:
                articles = UtilXtciPrintArticles.getSupportedPrintArticles(mContext);
                break;
            case InstantPrint:
                articles = UtilPrintTypes.getSupportedDfmPrintArticles(mContext);
                break;
            case PrintCreative:
                articles = UtilCreativePrintArticles.getSupportedPrintArticles(mContext);
                break;
            default:
                articles = mArticleProvider.getPreferredArticles(ArticleCategory.QualityPremium, category);
                break;
        }
        return articles;
    }


    /**
     * Keeps only the state's categories whose article list is non-empty, so categories without
     * articles never appear in the category list.
     */
    private List<ArticleCategory> getSupportedProducts(PriceListState state) {
        return Collections.filter(Arrays.asList(state.getPriceListCategory().getArticleCategories()),
                input -> {
                    List<Integer> validArticlesForProduct = getArticlesForProduct(input);
                    return !validArticlesForProduct.isEmpty();
                });
    }

    /**
     * Legt fest, ob das Format oder doch der Typ angezeigt wird
     *
     * @param state PriceListState, das den aktullen Stand des Screens enthält
     * @return View
     */
    @Override
    public View createFormatOrTypeView(final PriceListState state, final View.OnClickListener doNotCare) {
        final List<ArticleCategory> productCewes = getSupportedProducts(state);
        // Fetched before the listener is set, so that a click updates the same product-specific
        // state that createPaperView reads later.
        final PhotosSpecificState productState = getPhotosSpecificState(state);


        final ListView view = new ListView(mContext);

        // The click position indexes productCewes directly, so the adapter below must keep the
        // same order.
        view.setOnItemClickListener((parent, itemView, position, id) -> {
            final ArticleCategory articleCategory = productCewes.get(position);
            state.setArticleCategoryToShowInPriceList(articleCategory);
            productState.setArticleCategory(articleCategory);
            // The caller's listener is notified with a null view, so it only learns that a choice
            // was made.
            if (doNotCare != null)
                doNotCare.onClick(null);
        });

        // Names are built off the main thread, and the adapter is attached on the main thread
        // afterwards. Until then the list shows no rows, while the footer view is returned at
        // once.
        Forked.fork(() -> {
            final ArrayList<String> strList = new ArrayList<>();
            for (ArticleCategory entry : productCewes) {
                // indexOf finds the entry's first occurrence. For distinct categories this equals
                // the current loop position, so strList lines up with productCewes.
                strList.add(productCewes.indexOf(entry), mStringProvider.getStringForProductCEWE(entry));
            }
            main.runNow(() -> view.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return productCewes.size();
                }

                @Override
                public String getItem(int position) {
                    return strList.get(position);
                }

                @Override
                public long getItemId(int position) {
                    return productCewes.get(position).hashCode();
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    // convertView is not reused; each call builds a fresh entry.
                    final ViewPriceListEntry res = mGenericCreator.createGenericListEntry();
                    res.setTitle(getItem(position));
                    boolean isInstantPrint = productCewes.get(position) == ArticleCategory.InstantPrint;

                    // A boolean resource decides whether the lowest price is shown. The
                    // instant-print flag is passed on separately.
                    final boolean showLowestPrice = parent.getContext().getResources().getBoolean(R.bool.startscreen_show_lowest_price_for_prints);
                    res.setPrice(UtilProductInfo.getLowestPrice(getArticlesForProduct(productCewes.get(position)),
                            mArticleProvider, mContext, showLowestPrice, false, isInstantPrint));
                    return res;
                }
            }));
        });
        return mGenericCreator.createFooterViewForList(view);
    }

    /**
     * Legt fest, ob das Papier oder doch das Format angezeigt wird
     *
     * @param state PriceListState, das den aktullen Stand des Screens enthält
     * @return View
     */
    @Override
    public View createPaperView(final PriceListState state, final View.OnClickListener doNotCare) {
        final PhotosSpecificState productState = getPhotosSpecificState(state);
        // Requires a category that was already chosen in the category list. Only Photoprint gets
        // an article list; every other category gets null.
        if (productState.getArticleCategory().equals(ArticleCategory.Photoprint)) {
            final List<Integer> articleCewes = getArticlesForProduct(productState.getArticleCategory());

            final ListView view = new ListView(mContext);

            view.setOnItemClickListener((parent, itemView, position, id) -> {
                final int articleCewe = articleCewes.get(position);
                // Only the article number is stored here; the category chosen earlier stays in the
                // state.
                state.setArticleNrToShowInPriceList(articleCewe);
                if (doNotCare != null)
                    doNotCare.onClick(null);
            });

            view.setAdapter(new BaseAdapter() {
                @Override
                public int getCount() {
                    return articleCewes.size();
                }

                @Override
                public String getItem(int position) {
                    return mStringProvider.getStringForArticle(articleCewes.get(position));
                }

                @Override
                public long getItemId(int position) {
                    return articleCewes.get(position).hashCode();
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    final ViewPriceListEntry res = mGenericCreator.createGenericListEntry();
                    res.setTitle(getItem(position));

                    // A one-element list, so the lowest price shown is that of this single
                    // article.
                    final List<Integer> articleIds = new ArrayList<>();
                    articleIds.add(articleCewes.get(position));
                    final boolean showLowestPrice = parent.getContext().getResources().getBoolean(R.bool.startscreen_show_lowest_price_for_prints);
                    res.setPrice(UtilProductInfo.getLowestPrice(articleIds, mArticleProvider,
                            mContext, showLowestPrice, false));
                    return res;
                }
            });
            return mGenericCreator.createFooterViewForList(view);
        }
        return null;
    }

    @Override
    public View createCoverOrSizeView(final PriceListState state, final View.OnClickListener doNotCare) {
        // Nicht notwending, wird nicht behandelt
        return null;
    }

    @Override
    public View createPriceListView(PriceListState state, View.OnClickListener doNotCare) {
        // Built from the article number and categories stored by the list clicks, then initialised
        // lazily before it is returned.
        final ViewPriceListDetails res = new ViewPriceListDetails(mContext,
                state.getArticleNrToShowInPriceList(), state.getArticleCategoryToShowInPriceList(), true,
                mStringProvider, new PriceListFootnoteManager(mContext));
        res.initLazy();
        return res;
    }

    /**
     * Liefert einen Titel für den aktuellen Status zurueck
     *
     * @param state PriceListState mit aktuellen Status
     */
    @Override
    public String getTitleForState(PriceListState state) {
        switch (state.getCurrentState()) {
            case PRICELIST:
                // -1 means no single article was picked, so the title falls back to the name of
                // the first stored category.
                if (state.getArticleNrToShowInPriceList() != -1) {
                    return mStringProvider.getStringForArticle(state.getArticleNrToShowInPriceList());
                } else {
                    return mStringProvider.getStringForProductCEWE(state.getArticleCategoryToShowInPriceList()[0]);
                }
            case PAPER:
                return mStringProvider.getStringForProductCEWE(state.getArticleCategoryToShowInPriceList()[0]);
            default:
                // States other than PRICELIST and PAPER have no title.
                return null;
        }
    }


    /**
     * Any product-specific state of another type is replaced by a fresh PhotosSpecificState. Its
     * category stays null until a category row is clicked.
     */
    private PhotosSpecificState getPhotosSpecificState(PriceListState state) {
        if (!(state.getProductSpecificState() instanceof PhotosSpecificState)) {
            state.setProductSpecificState(new PhotosSpecificState());
        }
        return (PhotosSpecificState) state.getProductSpecificState();
    }

    /**
     * Holds the category chosen in the category list. It is stored inside PriceListState so that
     * createPaperView can read it later.
     */
    private class PhotosSpecificState implements PriceListState.IProductSpecificState {

        private ArticleCategory articleCategory;

        /**
         * Liefert aktuelles Format (z.B. XTCI)
         *
         * @return ArticleCategory, die zum Produkt passt
         */
        public ArticleCategory getArticleCategory() {
            return articleCategory;
        }

        /**
         * Setzt das aktuelle Format
         *
         * @param articleCategory ArticleCategory, das gesetzt werden soll
         */
        public void setArticleCategory(ArticleCategory articleCategory) {
            this.articleCategory = articleCategory;
        }
    }
}
