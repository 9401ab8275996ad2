package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.more;

import android.view.View;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.core.concurrent.Forked;

/**
 * The tile of one entry of the "more" area: its picture, title and subtitle; a click opens its
 * page in the browser.
 */
class ViewTile_More extends AbsViewSelStateTile<SelectionStateMore> {

    ViewTile_More(ViewContext viewContext, SelectionStateMore state, ViewSelStateChoicePage.ListenerSwitchToNextState listener) {
        super(viewContext, state, listener);
    }

    @Override
    protected View initContent() {
        final More more = getState().getMore();
        final ViewTileArticle tile = new ViewTileArticle(getContext());
        Forked.fork(() -> {
            tile.setImage(more.getImageRes());
            tile.setTitle(more.getTitle());
            tile.setSubtitle(more.getSubtitle());
        });
        return tile;
    }

    /**
     * Loads the entry's page address off the main thread, then opens it.
     */
    @Override
    public void switchToNextChoice() {
        handleOnSwitchToNextState();
        Forked.forkIgnoreInterrupt(() -> {
            final Runnable action = getState().getMore().getAction();
            if (action != null) {
                main.run(action);
            }
        });
    }
}
