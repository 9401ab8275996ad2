/*
 * Describes the instant print page of the start screen as a single selection state with no fields.
 * It has no tiles, no choices and no next or previous state. What it shows comes from the teaser,
 * which lists the instant print articles with their costs, and from the footer, whose button
 * starts the instant print photo selection. Because it holds no data, every instance equals every
 * other and shares one hash, and clone just makes a new instance.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.instantprint;

import android.view.View;
import android.widget.Button;

import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.print.ui.task.store_picker.ViewInstantPrintCosts;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.ViewFull_Products;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photos.UtilPhoto;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.IParentScrollController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.model.Article;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * The instant print page: prints made at once in a store. The page shows the formats with their
 * prices, and its button leads to the choice of the store and then of the photos.
 */
public class SelectionStateInstantPrint implements ISelectionState {

    @Override
    public String getActionBarTitle(ViewContext viewContext) {
        return getPageTitle(viewContext);
    }

    @Override
    public String getPageTitle(ViewContext viewContext) {
        return getProduct().getTitle(viewContext);
    }

    /**
     * @return none: the page is one choice, made with its button
     */
    @Override
    public List<ISelectionState> getChoices(ViewContext viewContext) {
        return Collections.emptyList();
    }

    /**
     * @return the formats of instant prints and their prices
     */
    @Override
    public View createTeaser(ViewContext viewContext, IParentScrollController parentScrollController) {
        // Each article id of the InstantPrint category is resolved through the provider. An id
        // that cannot be resolved is logged as a warning and left out, so the teaser shows only
        // the resolved articles and gets an empty list if none resolve.
        final ArticleProvider provider = viewContext.getArticleProvider();
        final List<Article> articles = new ArrayList<>();
        for (int articleId : provider.getArticles(ArticleCategory.InstantPrint)) {
            try {
                articles.add(provider.getArticleById(articleId));
            } catch (EntityNotFoundException e) {
                LoggerFactory.getLogger(SelectionStateInstantPrint.class).warn("no instant print article " + articleId, e);
            }
        }
        return new ViewInstantPrintCosts(viewContext.getContext(), articles, provider);
    }

    @Override
    public View createTileView(ViewContext viewContext, ViewSelStateChoicePage.ListenerSwitchToNextState listenerSwitchToNext) {
        // Returns null, matching the empty choice list: there are no tile states to draw.
        return null;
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
        return new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NORMAL, ArticleCategory.InstantPrint, PriceListCategories.allCategories());
    }

    /**
     * @return the button that leads to the store and photo choice
     */
    @Override
    public View createFooter(ViewContext viewContext) {
        final Button button = new Button(viewContext.getContext());
        button.setText(R.string.st_tile_photos_instant_btn_select);
        // The click calls the photo selection helper directly instead of switching to another
        // selection state; nextChoice likewise returns null.
        button.setOnClickListener(v -> UtilPhoto.goToInstantPrintPhotoselection(viewContext.getContext(), null));
        return button;
    }

    @Override
    public ISelectionState nextChoice() {
        return null;
    }

    @Override
    public ISelectionState prevChoice() {
        // Returns null, like nextChoice, because the page has no state before or after it.
        return null;
    }

    @Override
    public ISelectionState clone() {
        return new SelectionStateInstantPrint();
    }

    @Override
    public Product getProduct() {
        return Product.INSTANTPRINT;
    }

    @Override
    public boolean equals(Object obj) {
        // Any two instances are equal because the class holds no state, and hashCode uses the
        // class's hash so that equal objects hash alike.
        return obj instanceof SelectionStateInstantPrint;
    }

    @Override
    public int hashCode() {
        return SelectionStateInstantPrint.class.hashCode();
    }
}
