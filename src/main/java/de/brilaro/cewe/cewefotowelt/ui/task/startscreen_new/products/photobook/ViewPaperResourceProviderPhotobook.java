package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.resources.ArticlePaper;

/**
 * The names of the photo book papers, in the language of the running app.
 */
public final class ViewPaperResourceProviderPhotobook {

    private ViewPaperResourceProviderPhotobook() {
    }

    /**
     * @return the paper's name; the paper's own name where the app has no text for it, "" for no
     * paper
     */
    public static String getPaperString(ArticlePaper paper) {
        if (paper == null) {
            return "";
        }
        return UtilProductInfo.replaceStringForPaper(paper.toString(), UIController.getInstance(null).getContext());
    }
}
