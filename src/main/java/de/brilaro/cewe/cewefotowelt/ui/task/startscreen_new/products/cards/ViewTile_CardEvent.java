/*
 * Builds the tile for one occasion of a card format and sends a click on to the design chooser.
 * Everything comes from the selection state: the format gives the image and the article id, the
 * category gives the title, and UtilCard works out the price from the category and that article
 * id.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards;

import android.view.View;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.core.concurrent.Forked;

/**
 * Tile of an occasion of a card format: its name and the price of its cheapest design; a click
 * opens the design chooser of the occasion.
 */
class ViewTile_CardEvent extends AbsViewSelStateTile<SelectionStateCards> {

    ViewTile_CardEvent(ViewContext viewContext, SelectionStateCards state, ViewSelStateChoicePage.ListenerSwitchToNextState listener) {
        super(viewContext, state, listener);
    }

    @Override
    protected View initContent() {
        final ViewTileArticle tile = new ViewTileArticle(getContext());
        // Image and title are set in one forked block and the price in a separate one, because the
        // price needs UtilCard to compute it from the category and the format's article id.
        Forked.fork(() -> {
            tile.setImage(getState().getFormat().getImageRes());
            tile.setTitle(getState().getCategory().getName());
        });
        Forked.fork(() -> tile.setPrice(UtilCard.getDesignCategoryAddonPrice(getViewContext(),
                getState().getCategory(), getState().getFormat().getArticleId())));
        return tile;
    }

    @Override
    public void switchToNextChoice() {
        handleOnSwitchToNextState();
        UtilCard.goToDesignChooser(getContext(), getState().getCategory(), getState().getFormat().getArticleId());
    }
}
