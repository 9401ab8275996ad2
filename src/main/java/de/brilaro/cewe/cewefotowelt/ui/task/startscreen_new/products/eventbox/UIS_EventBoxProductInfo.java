package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.eventbox;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import de.brilaro.applib.eventbox.ui.ViewEventBoxPIPEaster;
import de.brilaro.applib.eventbox.ui.ViewEventBoxPIPValentine;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.info.AbsUISInfo;
import de.brilaro.cewe.applib.core.utils.UtilArticles;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.resources.ArticleCategory;

/**
 * The product page of an event box (the Easter or the Valentine's Day box), as a screen of the UI
 * controller; the back stack makes it again from its article.
 */
public class UIS_EventBoxProductInfo extends AbsUISInfo {

    private static final String KEY_ARTICLE_ID = "state_article_id";

    private final int mArticleId;

    public static Bundle createBundle(int articleId) {
        final Bundle bundle = new Bundle();
        bundle.putInt(KEY_ARTICLE_ID, articleId);
        return bundle;
    }

    public UIS_EventBoxProductInfo(UIController<?> controller, Bundle state) {
        super(controller, "eventbox", R.string.productgroup_eventbox, createPage(controller.getContext(), state.getInt(KEY_ARTICLE_ID)));
        mArticleId = state.getInt(KEY_ARTICLE_ID);
    }

    /**
     * @return whether the article is the Easter box (else it is the Valentine's Day box)
     */
    static boolean isEaster(Context context, int articleId) {
        return UtilArticles.getArticleProvider(context).getArticles(ArticleCategory.EventBoxEaster).contains(articleId);
    }

    private static View createPage(Context context, int articleId) {
        return isEaster(context, articleId) ? new ViewEventBoxPIPEaster(context) : new ViewEventBoxPIPValentine(context);
    }

    @Override
    public Bundle onSaveInstanceState() {
        return createBundle(mArticleId);
    }
}
