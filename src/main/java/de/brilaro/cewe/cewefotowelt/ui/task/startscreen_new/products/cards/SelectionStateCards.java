/*
 * Models the greeting card page as an immutable state with three levels: the card page (no
 * format), a format's page of occasions, and a chosen occasion. getChoices builds the states of
 * the next level, nextChoice and prevChoice move between levels, and the create methods pick the
 * view for each level. Equality compares the format's Config and the occasion's id rather than the
 * objects, so states built again from fresh article data still match the ones already shown.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards;

import android.view.View;

import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.utils.DesignCategory;
import de.brilaro.cewe.applib.core.utils.UtilDesignCategories;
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
import java.util.List;
import java.util.Objects;

import org.slf4j.LoggerFactory;

/**
 * The card page and the choices on it: first the card format, then the occasion (a design
 * category), which opens the design chooser; an empty card of the format can be started too.
 */
public class SelectionStateCards implements ISelectionState {

    /**
     * Null on the card page and set on both deeper levels.
     */
    private final CardFormat mFormat;
    /**
     * Null until an occasion is chosen. getChoices only sets it together with a format.
     */
    private final DesignCategory mCategory;

    /**
     * The card page: nothing chosen yet.
     */
    public SelectionStateCards() {
        this(null, null);
    }

    SelectionStateCards(CardFormat format, DesignCategory category) {
        mFormat = format;
        mCategory = category;
    }

    /**
     * @return the chosen format, null on the card page
     */
    public CardFormat getFormat() {
        return mFormat;
    }

    /**
     * @return the chosen occasion, null until one is chosen
     */
    public DesignCategory getCategory() {
        return mCategory;
    }

    @Override
    public String getActionBarTitle(ViewContext viewContext) {
        return getPageTitle(viewContext);
    }

    @Override
    public String getPageTitle(ViewContext viewContext) {
        // The card page shows the product's title, and each deeper level shows the format's
        // article name.
        return mFormat == null ? getProduct().getTitle(viewContext) : mFormat.getTitle();
    }

    /**
     * The formats whose article the partner offers, or the occasions of the chosen format.
     */
    @Override
    public List<ISelectionState> getChoices(ViewContext viewContext) {
        final List<ISelectionState> choices = new ArrayList<>();
        try {
            // On the card page there is one choice for each Config whose article the provider has,
            // in declared order: FOLDED then FLAT when both exist.
            if (mFormat == null) {
                final ArticleProvider articles = viewContext.getArticleProvider();
                for (CardFormat.Config config : CardFormat.Config.values()) {
                    if (articles.hasArticle(config.mArticleId)) {
                        // getByConfig reads the article's name and size and can throw
                        // InterruptedException, which ends the loop.
                        choices.add(new SelectionStateCards(CardFormat.getByConfig(viewContext, config), null));
                    }
                }
            } else if (mCategory == null) {
                @SuppressWarnings("unchecked")
                final List<DesignCategory> categories = UtilDesignCategories
                        .getDesignCategories(viewContext.getController(), mFormat.getArticleId()).get();
                for (DesignCategory category : categories) {
                    choices.add(new SelectionStateCards(mFormat, category));
                }
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the caller still sees it, and the choices found so
            // far are returned.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            // Any other failure is logged and the choices built so far, possibly none, are
            // returned.
            LoggerFactory.getLogger(SelectionStateCards.class).error("no occasions of the card format", e);
        }
        return choices;
    }

    @Override
    public View createTeaser(ViewContext viewContext, IParentScrollController parentScrollController) {
        return null;
    }

    @Override
    public View createTileView(ViewContext viewContext, ViewSelStateChoicePage.ListenerSwitchToNextState listenerSwitchToNext) {
        // A format without an occasion gets the format tile, and a chosen occasion gets the
        // occasion tile.
        return mCategory == null ? new ViewTile_CardFormat(viewContext, this, listenerSwitchToNext)
                : new ViewTile_CardEvent(viewContext, this, listenerSwitchToNext);
    }

    @Override
    public View createChoiceView(ViewContext viewContext) {
        return new ViewSelStateChoicePage(viewContext, this);
    }

    @Override
    public View createFullView(ViewContext viewContext) {
        // The card page sits in the product pager, and a chosen format opens the occasion view.
        return mFormat == null ? new ViewFull_Products(viewContext, this) : new ViewChoice_CardEvent(viewContext, this);
    }

    @Override
    public DisclaimerConfig getDisclaimerConfig(ViewContext viewContext) {
        return new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NORMAL, ArticleCategory.GreetingCard, PriceListCategories.allCategories());
    }

    @Override
    public View createFooter(ViewContext viewContext) {
        return null;
    }

    /**
     * @return for a format its page of occasions; null once the occasion is chosen
     */
    @Override
    public ISelectionState nextChoice() {
        // Only the format level has a next page: this state itself, whose choices are its
        // occasions.
        return mFormat != null && mCategory == null ? this : null;
    }

    @Override
    public ISelectionState prevChoice() {
        // Steps back one level: occasion to format, format to the card page, and the card page to
        // null.
        if (mCategory != null) {
            return new SelectionStateCards(mFormat, null);
        }
        return mFormat != null ? new SelectionStateCards() : null;
    }

    @Override
    public ISelectionState clone() {
        return new SelectionStateCards(mFormat, mCategory);
    }

    @Override
    public Product getProduct() {
        return Product.CARDS;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SelectionStateCards)) {
            return false;
        }
        final SelectionStateCards other = (SelectionStateCards) obj;
        // getByConfig builds a new CardFormat each time, so formats are compared by Config and
        // occasions by id. For example, two FOLDED states with the same category id are equal.
        return Objects.equals(configOf(mFormat), configOf(other.mFormat))
                && Objects.equals(idOf(mCategory), idOf(other.mCategory));
    }

    @Override
    public int hashCode() {
        // Hashes the same keys that equals compares, so equal states land in the same hash bucket.
        return Objects.hash(configOf(mFormat), idOf(mCategory));
    }

    private static CardFormat.Config configOf(CardFormat format) {
        return format == null ? null : format.getConfig();
    }

    private static String idOf(DesignCategory category) {
        return category == null ? null : category.getId();
    }
}
