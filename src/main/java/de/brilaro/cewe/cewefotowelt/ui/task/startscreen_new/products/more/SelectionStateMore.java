package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.more;

import android.view.View;

import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.ViewFull_Products;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.IParentScrollController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The page of the "more" area, and the tiles on it: one tile per {@link More} that the app's
 * configuration shows and, where it must be, the service confirms. A tile opens its page.
 */
public class SelectionStateMore implements ISelectionState {

    /**
     * The tile's entry, null for the page.
     */
    private final More mMore;

    public SelectionStateMore() {
        this(null);
    }

    private SelectionStateMore(More more) {
        mMore = more;
    }

    More getMore() {
        return mMore;
    }

    @Override
    public String getActionBarTitle(ViewContext viewContext) {
        return getPageTitle(viewContext);
    }

    @Override
    public String getPageTitle(ViewContext viewContext) {
        return mMore == null ? getProduct().getTitle(viewContext) : mMore.getTitle();
    }

    /**
     * Asks the service, so it is called off the main thread (the choice page builds its tiles
     * there).
     */
    @Override
    public List<ISelectionState> getChoices(ViewContext viewContext) {
        if (mMore != null) {
            return Collections.emptyList();
        }
        final List<ISelectionState> choices = new ArrayList<>();
        try {
            for (More more : More.getValidValues(viewContext)) {
                if (!more.needsOnServiceValidation() || more.isValidOnService()) {
                    choices.add(new SelectionStateMore(more));
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return choices;
    }

    @Override
    public View createTeaser(ViewContext viewContext, IParentScrollController parentScrollController) {
        return null;
    }

    @Override
    public View createTileView(ViewContext viewContext, ViewSelStateChoicePage.ListenerSwitchToNextState listenerSwitchToNext) {
        return mMore == null ? null : new ViewTile_More(viewContext, this, listenerSwitchToNext);
    }

    @Override
    public View createChoiceView(ViewContext viewContext) {
        return new ViewSelStateChoicePage(viewContext, this);
    }

    @Override
    public View createFullView(ViewContext viewContext) {
        return new ViewFull_Products(viewContext, this);
    }

    /**
     * @return none: the pages of the area have no prices
     */
    @Override
    public DisclaimerConfig getDisclaimerConfig(ViewContext viewContext) {
        return null;
    }

    @Override
    public View createFooter(ViewContext viewContext) {
        return null;
    }

    /**
     * @return none: a tile opens its page instead
     */
    @Override
    public ISelectionState nextChoice() {
        return null;
    }

    @Override
    public ISelectionState prevChoice() {
        return mMore == null ? null : new SelectionStateMore();
    }

    @Override
    public ISelectionState clone() {
        return new SelectionStateMore(mMore);
    }

    @Override
    public Product getProduct() {
        return Product.MORE;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SelectionStateMore && java.util.Objects.equals(mMore, ((SelectionStateMore) obj).mMore);
    }

    @Override
    public int hashCode() {
        return mMore == null ? 0 : mMore.getConfig().hashCode();
    }
}
