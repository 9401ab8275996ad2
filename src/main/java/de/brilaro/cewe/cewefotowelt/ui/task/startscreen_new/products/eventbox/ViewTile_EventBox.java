/*
 * Draws the tile of one event box article and, on a click, puts the box's product page on the
 * controller's forward path. The state supplies only the article id, and the picture, title and
 * price are all looked up from it in one forked block.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.eventbox;

import android.view.View;

import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.core.concurrent.Forked;

/**
 * The tile of one event box: its picture, name and price; a click opens the box's product page.
 */
class ViewTile_EventBox extends AbsViewSelStateTile<SelectionStateEventBox> {

    ViewTile_EventBox(ViewContext viewContext, SelectionStateEventBox state, ViewSelStateChoicePage.ListenerSwitchToNextState listener) {
        super(viewContext, state, listener);
    }

    @Override
    protected View initContent() {
        final int articleId = getState().getArticleId();
        final ViewTileArticle tile = new ViewTileArticle(getContext());
        Forked.fork(() -> {
            // Any article not listed under the Easter category gets the Valentine's Day picture,
            // which is the same test UIS_EventBoxProductInfo uses to pick its page.
            tile.setImage(UIS_EventBoxProductInfo.isEaster(getContext(), articleId) ? R.drawable.prod_gifts_photobox_easter_01 : R.drawable.prod_gifts_photobox_valentinesday_01);
            tile.setTitle(ProjectSpecifics.getArticleTitle(getContext(), articleId));
            tile.setPrice(UtilProductInfo.getPrice(articleId, false, getContext(), getViewContext().getArticleProvider(), true));
        });
        return tile;
    }

    /**
     * Opens the box's product page; its Next goes on to the photo selection.
     */
    @Override
    public void switchToNextChoice() {
        // The listener is told first. The product page is then built lazily from a bundle holding
        // only the article id, which is the same bundle that page writes when it saves its state.
        handleOnSwitchToNextState();
        final UIController<?> controller = UIController.getInstance(getContext());
        controller.setGoingForward(() -> new UIS_EventBoxProductInfo(controller, UIS_EventBoxProductInfo.createBundle(getState().getArticleId())));
    }
}
