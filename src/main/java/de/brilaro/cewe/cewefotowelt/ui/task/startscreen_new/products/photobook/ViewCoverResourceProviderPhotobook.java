package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook;

import android.content.Context;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.resources.ArticleCover;

/**
 * The names of the photo book covers, in the language of the running app.
 */
public final class ViewCoverResourceProviderPhotobook {

    private ViewCoverResourceProviderPhotobook() {
    }

    /**
     * @return the string resource of the cover's name; 0 for no cover
     */
    static int getCoverRes(ArticleCover cover) {
        if (cover == null) {
            return 0;
        }
        switch (cover) {
            case Hardcover:
                return R.string.as_cover_hard;
            case Softcover:
                return R.string.as_cover_soft;
            default:
                return 0;
        }
    }

    /**
     * @return the cover's name; the cover's own name where the app has no text for it, "" for no
     * cover
     */
    public static String getCoverString(ArticleCover cover) {
        final int res = getCoverRes(cover);
        if (res == 0) {
            return cover == null ? "" : cover.name();
        }
        final Context context = UIController.getInstance(null).getContext();
        return context.getString(res);
    }
}
