package de.brilaro.cewe.applib.print.util.printutils;

import android.content.Context;

import de.brilaro.cewe.applib.core.ProductData;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.resources.ArticleCategory;

import java.util.List;

/**
 * The creative photo prints (prints with a design, projects of the kind cwprintcreative).
 */
public final class UtilCreativePrintArticles {

    private UtilCreativePrintArticles() {
    }

    /**
     * @return the creative print articles that this app offers
     */
    public static List<Integer> getSupportedPrintArticles(Context context) {
        return ProjectSpecifics.getSupportedArticles(context, ArticleCategory.PrintCreative);
    }

    /**
     * @return the name the app gives its creative prints
     */
    public static String getPhotoprintProductName(Context context) {
        return ProductData.getCreativePrintProductName(context);
    }
}
