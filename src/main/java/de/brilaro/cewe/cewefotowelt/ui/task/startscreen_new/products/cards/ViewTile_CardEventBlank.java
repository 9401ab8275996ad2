/*
 * Tile that starts a blank card: it shows the blank image, a fixed title and the price of the
 * state's card format. When selected, it opens the editor with a new empty card project for that
 * format's article.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards;

import android.view.View;

import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.card.CWProjectCard;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.core.concurrent.Forked;

public class ViewTile_CardEventBlank extends AbsViewSelStateTile<SelectionStateCards> {

    public ViewTile_CardEventBlank(ViewContext viewContext, SelectionStateCards state) {
        // No switch-to-next-state listener is passed, and selection is handled by
        // switchToNextChoice instead.
        super(viewContext, state, null);
    }

    @Override
    protected View initContent() {
        final ViewTileArticle tile = new ViewTileArticle(getContext());

        // The tile is returned at once and filled by two separate forked tasks, so a slow price
        // lookup does not hold back the image and title.
        Forked.fork(() -> {
            tile.setImage(getImageRes());
            tile.setTitle(getTitle());
        });

        Forked.fork(() -> tile.setPrice(getPrice()));

        return tile;
    }

    private int getImageRes() {
        return getState().getFormat().getBlankImageRes();
    }

    private String getTitle() {
        return getContext().getResources().getString(R.string.st_tile_design_blank_start);
    }

    private String getPrice() {
        return UtilCard.getBlankCardPrice(getViewContext(), getState().getFormat().getArticleId());
    }

    @Override
    public void switchToNextChoice() {
        final UIController controller = (UIController) de.brilaro.cewe.applib.core.ui.UIController.getInstance(getContext());
        final String projectName = UtilProject.getProjectName(getContext());
        // The same project name is used both for opening the editor and for creating the empty
        // card.
        UtilProject.goToEditor(CWProjectCard.class, getContext(), projectName,
                card -> card.createEmpty(
                        controller.getCEWE().getModule(CWMResources.class).getFactory(),
                        getState().getFormat().getArticleId(), projectName));
    }
}
