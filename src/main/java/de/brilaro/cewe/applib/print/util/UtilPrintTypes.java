package de.brilaro.cewe.applib.print.util;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.util.printutils.UtilXtciPrintArticles;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.CWProjectOMSPrints;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.project.DTPhotoPaperType;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.cewe.xtci.model.PricelistResponse;
import de.brilaro.cewe.xtci.model.StoreLocation;

import java.util.ArrayList;
import java.util.List;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSource;

/**
 * The print formats of the products: the instant prints made at a store's photo station (their
 * articles and the store's prices), and which format a print is ordered in.
 */
public final class UtilPrintTypes {

    private UtilPrintTypes() {
    }

    /**
     * @return the instant print articles that this app offers
     */
    public static List<Integer> getSupportedDfmPrintArticles(Context context) {
        return ProjectSpecifics.getSupportedArticles(context, ArticleCategory.InstantPrint);
    }

    /**
     * @return the store's price list (its articles with its prices)
     */
    public static PricelistResponse getPrices(Context context, StoreLocation store, XTCIService xtci) throws XTCIException, XTCIServiceException {
        return xtci.getPricelist(store);
    }

    /**
     * @return the instant print articles that the store sells and this app offers, with the
     *         store's prices, in the store's order
     * @throws XTCIException if the store's price list can't be had
     */
    public static List<Article> getSupportedDfmPrintArticles(Context context, StoreLocation store) throws XTCIException, InterruptedException {
        final PricelistResponse prices;
        try {
            prices = getPrices(context, store, AbsApplicationCewe.getXtciService(context));
        } catch (XTCIServiceException e) {
            XTCIException failure = new XTCIException(e.getErrorcode(), e.getMessage());
            failure.initCause(e);
            throw failure;
        }
        final List<Integer> supported = getSupportedDfmPrintArticles(context);
        final List<Article> articles = new ArrayList<>();
        if (prices.getContent() == null || prices.getContent().getArticles() == null) {
            return articles;
        }
        for (Article article : prices.getContent().getArticles().getArticles()) {
            if (supported.contains(article.getId())) {
                articles.add(article);
            }
        }
        return articles;
    }

    /**
     * @return the formats the prints of the project can have: for instant prints those of its
     *         store, else the photo print formats of the app on the project's paper, if it has one
     * @throws XTCIException if the store's price list can't be had
     */
    public static List<PrintType> getPrintTypes(Context context, CWProjectAbstractPrints project) throws XTCIException, InterruptedException {
        final List<PrintType> types = new ArrayList<>();
        if (project instanceof CWProjectOMSPrints) {
            final Result<StoreLocation, DSErr> store = project.getData().execute(DataSource.IsolationLevel.None, CWProjectIndex::readStoreLocation);
            if (store.isOk()) {
                for (Article article : getSupportedDfmPrintArticles(context, store.get())) {
                    types.add(PrintType.fromArticle(article));
                }
            }
            return types;
        }
        // prints on a paper keep to the formats of that paper (the paper of the photo page's tile)
        final Result<DTPhotoPaperType.PhotoPaperType, DSErr> paper = project.getData().execute(DataSource.IsolationLevel.None,
                CWProjectIndex::readPhotoPaperType);
        final List<Integer> articles = paper.isOk() ? ProjectSpecifics.getSupportedArticles(context, ArticleCategory.Photoprint,
                paper.get() == DTPhotoPaperType.PhotoPaperType.GLOSSY ? ArticleCategory.GlossyPrint : ArticleCategory.MatPrint)
                : UtilXtciPrintArticles.getSupportedPrintArticles(context);
        for (int articleId : articles) {
            final PrintType type = PrintType.fromArticleId(context, articleId);
            if (type != null) {
                types.add(type);
            }
        }
        return types;
    }

    /**
     * @return the format of the print's article among the types, null if none of them is it
     */
    public static PrintType getMatchingPrintFormat(Print print, List<PrintType> printTypes) {
        final String articleId = print.articleId().get();
        for (PrintType type : printTypes) {
            if (type.getId().equals(articleId)) {
                return type;
            }
        }
        return null;
    }
}
