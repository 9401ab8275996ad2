/*
 * Builds the event-card choice page: a blank-card tile first, then one tile per selection state,
 * with a waiting indicator shown while the states are loaded. Views that must be built on the main
 * thread are created there, and the tiles are tracked in mAddedTiles, which is the list returned
 * to the page.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards;

import android.view.View;
import android.widget.FrameLayout;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.lifecycle.ViewPleaseWait;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateFullChoicePage;
import de.brilaro.core.concurrent.ConditionalValue;
import de.brilaro.core.concurrent.SimpleCondition;

import java.util.ArrayList;
import java.util.List;

public class ViewChoice_CardEvent extends ViewSelStateFullChoicePage {

    private SimpleCondition mSelectedCondition = new SimpleCondition();

    public ViewChoice_CardEvent(ViewContext ctx, ISelectionState state) {
        super(ctx, state);
    }

    @Override
    protected List<View> initTileViewsOnContent() throws InterruptedException {
        // Clearing first keeps tiles from an earlier build out of the returned list.
        mAddedTiles.clear();
        View view = new ViewTile_CardEventBlank(getViewContext(), (SelectionStateCards) getState());
        addTileViewsToContent(view);

        ConditionalValue<View> progressView = new ConditionalValue<>();
        // The indicator is built on the main thread and handed back to this thread through the
        // ConditionalValue, whose get supplies it for adding as a tile.
        main.run(() -> {
            FrameLayout progressLayout = new FrameLayout(getContext());
            final ViewPleaseWait progress = new ViewPleaseWait(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, UIProperties.dipToPix(25), 0, 0);
            progressLayout.addView(progress, params);
            progressView.set(progressLayout);
        });

        View progressTile = progressView.get();
        addTileViewsToContent(progressTile);

        // The indicator stays visible while the states are fetched here.
        List<ISelectionState> states = getStates();

        main.run(() -> progressTile.setVisibility(View.GONE));
        // The indicator is hidden rather than detached, and it is dropped from mAddedTiles so the
        // returned list holds only the blank tile and the state tiles.
        mAddedTiles.remove(progressTile);

        final List<View> stateViews = new ArrayList<>();
        for(ISelectionState state: states) {
            final View stateView = initTileView(state);
            // Each tile is tagged with its state so the state can be read back from the view.
            stateView.setTag(state);
            stateViews.add(stateView);
        }

        addTileViewsToContent(stateViews.toArray(new View[stateViews.size()]));
        return mAddedTiles;
    }
}
