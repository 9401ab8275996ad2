package de.brilaro.cewe.applib.core.utils;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelProject;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.Article;

import java.util.ArrayList;
import java.util.Collection;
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
     * @return the names of the categories of the projects' articles (articles and add-ons), each
     *         once, as the analytics name products
     */
    public static Set<String> getArticleCategories(Context context, List<ModelProject> projects) {
        final List<Integer> articleIds = new ArrayList<>();
        for (ModelProject project : projects) {
            articleIds.addAll(project.getArticleQuantityMap().keySet());
        }
        return getCategoryNames(context, articleIds);
    }

    /**
     * @return the names of the categories of the projects' articles, each once
     */
    public static Set<String> getArticleCategoriesFromCWProjects(Context context, List<CWProject> projects) {
        final List<Integer> articleIds = new ArrayList<>();
        for (CWProject<?> project : projects) {
            articleIds.addAll(project.getArticleIds());
        }
        return getCategoryNames(context, articleIds);
    }

    private static Set<String> getCategoryNames(Context context, Collection<Integer> articleIds) {
        final Set<String> names = new LinkedHashSet<>();
        for (int articleId : articleIds) {
            for (ArticleCategory category : getArticleCategories(context, articleId)) {
                names.add(category.name());
            }
        }
        return names;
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
