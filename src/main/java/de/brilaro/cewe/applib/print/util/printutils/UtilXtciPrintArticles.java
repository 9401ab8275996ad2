package de.brilaro.cewe.applib.print.util.printutils;

import android.content.Context;

import de.brilaro.cewe.applib.core.ProductData;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.resources.ArticleCategory;

import java.util.List;

/**
 * The photo prints ordered through the order service (prints projects of the kind
 * PHOTO_DESK_XTCI).
 */
public final class UtilXtciPrintArticles {

    private UtilXtciPrintArticles() {
    }

    /**
     * @return the photo print articles that this app offers
     */
    public static List<Integer> getSupportedPrintArticles(Context context) {
        return ProjectSpecifics.getSupportedArticles(context, ArticleCategory.Photoprint);
    }

    /**
     * @return the name the app gives its photo prints
     */
    public static String getPhotoprintProductName(Context context) {
        return ProductData.getPhotoprintProductName(context);
    }
}
