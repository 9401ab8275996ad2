/*
 * Tile for one card format that fills in image, title, subtitle, price and an info action from the
 * state's format. The info action opens the format's product-info view as a dialog.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards;

import android.view.View;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.core.concurrent.Forked;

class ViewTile_CardFormat extends AbsViewSelStateTile<SelectionStateCards> {

    public ViewTile_CardFormat(ViewContext viewContext, SelectionStateCards state, ViewSelStateChoicePage.ListenerSwitchToNextState switchToNextState) {
        super(viewContext, state, switchToNextState);
    }

    @Override
    public View initContent() {
        final CardFormat format = getState().getFormat();
        final ViewTileArticle tile = new ViewTileArticle(getContext());

        Forked.fork(() -> {
            tile.setImage(format.getImageRes());
            tile.setTitle(format.getTitle());
            // Only the last comma becomes a bar; for example, "A6, folded, matt" becomes "A6,
            // folded | matt".
            tile.setSubtitle(replaceLast(format.getSubtitle(), ",", " |"));
            tile.setInfoAction(() -> showProductInfo());
        });

        // The price is set in its own forked task so a slow lookup does not delay the other
        // fields.
        Forked.fork(() -> tile.setPrice(format.getPrice()));

        return tile;
    }

    /**
     * Returns null for null input and returns the string unchanged when the substring does not
     * occur.
     */
    private String replaceLast(String string, String substring, String replacement) {
        if(string == null) {
            return null;
        }
        int index = string.lastIndexOf(substring);
        if (index == -1) {
            return string;
        } else {
            return string.substring(0, index) + replacement + string.substring(index + substring.length());
        }
    }

    private void showProductInfo() {
        // The info view is built and filled in a forked task before it is shown, and an
        // interruption drops it without showing it.
        Forked.fork(() -> {
            final ViewProductInfo_CardFormat productInfo = new ViewProductInfo_CardFormat(getContext());
            try {
                productInfo.setCardFormat(getViewContext(), getState().getFormat());
                productInfo.showAsDialog();
            } catch (InterruptedException ignore) {return;}
        });
    }


}
