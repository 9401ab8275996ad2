/*
 * Models the event box area of the start screen as selection states. The state with article id 0
 * stands for the page, and there is one state for each box article, which stands for a tile on it.
 * The page state lists its tiles in getChoices by reading the articles of each category in BOXES
 * from the article provider. Tile states have no choices, and their tiles open the product page
 * instead of a next state. Equality and hashing rest only on the article id, so getChoices can
 * drop duplicates and a tile state can step back to a fresh page state.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.eventbox;

import android.view.View;

import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.ViewFull_Products;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.IParentScrollController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The event box page and the tiles on it: one tile per event box article of the catalogue (the
 * Easter and the Valentine's Day box). A tile opens the box's product page.
 */
public class SelectionStateEventBox implements ISelectionState {

    /** The boxes that have a product page. */
    static final ArticleCategory[] BOXES = {ArticleCategory.EventBoxEaster, ArticleCategory.EventBoxValentinesDay};

    /** The tile's article, 0 for the page. */
    private final int mArticleId;

    public SelectionStateEventBox() {
        this(0);
    }

    private SelectionStateEventBox(int articleId) {
        mArticleId = articleId;
    }

    int getArticleId() {
        return mArticleId;
    }

    @Override
    public String getActionBarTitle(ViewContext viewContext) {
        return getPageTitle(viewContext);
    }

    @Override
    public String getPageTitle(ViewContext viewContext) {
        // Tile states take their article's title from ProjectSpecifics, and the page state (id 0)
        // takes the event box product title; the action bar shows the same text.
        return mArticleId == 0 ? getProduct().getTitle(viewContext) : ProjectSpecifics.getArticleTitle(viewContext.getContext(), mArticleId);
    }

    @Override
    public List<ISelectionState> getChoices(ViewContext viewContext) {
        // Only the page has tiles, so a tile state returns an empty list.
        if (mArticleId != 0) {
            return Collections.emptyList();
        }
        final ArticleProvider articles = viewContext.getArticleProvider();
        final List<ISelectionState> choices = new ArrayList<>();
        // The order follows BOXES, so Easter articles come before Valentine's Day ones; within a
        // category the provider's order is kept.
        for (ArticleCategory box : BOXES) {
            for (int articleId : articles.getArticles(box)) {
                final SelectionStateEventBox choice = new SelectionStateEventBox(articleId);
                // An article listed under both categories yields equal states with the same id, so
                // it is added only once, at its first position.
                if (!choices.contains(choice)) {
                    choices.add(choice);
                }
            }
        }
        return choices;
    }

    @Override
    public View createTeaser(ViewContext viewContext, IParentScrollController parentScrollController) {
        return null;
    }

    @Override
    public View createTileView(ViewContext viewContext, ViewSelStateChoicePage.ListenerSwitchToNextState listenerSwitchToNext) {
        // The page state gets no tile of its own; each article state gets a ViewTile_EventBox
        // bound to this state.
        return mArticleId == 0 ? null : new ViewTile_EventBox(viewContext, this, listenerSwitchToNext);
    }

    @Override
    public View createChoiceView(ViewContext viewContext) {
        return new ViewSelStateChoicePage(viewContext, this);
    }

    @Override
    public View createFullView(ViewContext viewContext) {
        return new ViewFull_Products(viewContext, this);
    }

    @Override
    public DisclaimerConfig getDisclaimerConfig(ViewContext viewContext) {
        // The disclaimer names the wider EventBox category, not the two box categories of BOXES.
        return new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NORMAL, ArticleCategory.EventBox, PriceListCategories.allCategories());
    }

    @Override
    public View createFooter(ViewContext viewContext) {
        return null;
    }

    /**
     * @return none: a tile opens the box's product page instead
     */
    @Override
    public ISelectionState nextChoice() {
        return null;
    }

    @Override
    public ISelectionState prevChoice() {
        // A tile state goes back to a new page state, which equals any other page state because
        // both have id 0; the page itself has no predecessor.
        return mArticleId == 0 ? null : new SelectionStateEventBox();
    }

    @Override
    public ISelectionState clone() {
        return new SelectionStateEventBox(mArticleId);
    }

    @Override
    public Product getProduct() {
        return Product.EVENTBOX;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SelectionStateEventBox && ((SelectionStateEventBox) obj).mArticleId == mArticleId;
    }

    @Override
    public int hashCode() {
        // Matches equals: equal states share an article id, so they share this hash.
        return mArticleId;
    }
}
