package de.brilaro.cewe.applib.core.utils;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.Article;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the articles of the app's resources.
 */
public final class UtilArticles {

    private UtilArticles() {
    }

    /**
     * @return the article provider of the app's resources, waiting until they are created
     */
    public static ArticleProvider getArticleProvider(Context context) {
        return AbsApplicationCewe.getCeweResourcesInMain(context).getArticleProvider();
    }

    /**
     * @return the categories of the article in the provider's order; none for an unknown article
     */
    public static Set<ArticleCategory> getArticleCategories(Context context, int articleId) {
        try {
            return new LinkedHashSet<>(getArticleProvider(context).getArticleCategories(articleId));
        } catch (EntityNotFoundException e) {
            return new LinkedHashSet<>();
        }
    }

    /**
     * @return the articles of the category
     */
    public static List<Integer> getArticles(Context context, ArticleCategory category) {
        return getArticleProvider(context).getArticles(category);
    }

    /**
     * @return the articles of the ids, in their order; unknown ids are left out
     */
    public static List<Article> fromIds(Context context, List<Integer> articleIds) {
        final ArticleProvider provider = getArticleProvider(context);
        final List<Article> articles = new ArrayList<>(articleIds.size());
        for (int id : articleIds) {
            try {
                articles.add(provider.getArticleById(id));
            } catch (EntityNotFoundException e) {
                // an article the resources no longer hold is not shown
            }
        }
        return articles;
    }
}
