package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.calendar;

import android.view.View;

import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.ViewFull_Products;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.IParentScrollController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateFullChoicePage;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The calendar page and the choices on it: first the kind of calendar, then its format. Each
 * choice is an article category; the choices made narrow the articles down until one is left,
 * which the tile then opens.
 */
public class SelectionStateCalendar implements ISelectionState {

    /**
     * One choice: its category and how its tile shows it (0 for a text it does not have).
     */
    public static class Option {
        public final ArticleCategory category;
        public final int image;
        public final int title;
        public final int subtext;
        public final int infoText;
        public final boolean showPrice;
        /** whether the info lists each article of the choice with its price */
        public final boolean useSubProductInfo;

        Option(ArticleCategory category, int image, int title, int subtext, int infoText, boolean showPrice, boolean useSubProductInfo) {
            this.category = category;
            this.image = image;
            this.title = title;
            this.subtext = subtext;
            this.infoText = infoText;
            this.showPrice = showPrice;
            this.useSubProductInfo = useSubProductInfo;
        }
    }

    static final Option WALL = new Option(ArticleCategory.Calendar, R.drawable.prod_more_products_01,
            R.string.calendars, 0, 0, true, true);
    static final Option ADVENT = new Option(ArticleCategory.AdventCalendar, R.drawable.prod_more_products_01,
            R.string.st_tile_title_adventcalendar, 0, 0, true, true);
    static final Option A4 = new Option(ArticleCategory.Portrait, R.drawable.prod_more_products_01,
            R.string.st_tile_calendar_a4, 0, 0, true, false);
    static final Option A4_ACROSS = new Option(ArticleCategory.Landscape, R.drawable.prod_more_products_01,
            R.string.st_tile_calendar_a4_across, 0, 0, true, false);

    /**
     * @return the options that follow the last choice (none for a complete choice)
     */
    static List<Option> getLevelOptions(ArticleCategory[] choicesMade) {
        if (choicesMade.length == 0) {
            return Arrays.asList(WALL, ADVENT);
        }
        if (choicesMade.length == 1 && choicesMade[0] == ArticleCategory.Calendar) {
            return Arrays.asList(A4, A4_ACROSS);
        }
        return Collections.emptyList();
    }

    /** The categories chosen so far, the option of this state last. */
    final ArticleCategory[] mChoicesMade;
    private final Option[] mOptions;

    /**
     * The calendar page: nothing chosen yet.
     */
    public SelectionStateCalendar() {
        this(new Option[0]);
    }

    SelectionStateCalendar(Option[] options) {
        mOptions = options;
        mChoicesMade = new ArticleCategory[options.length];
        for (int i = 0; i < options.length; i++) {
            mChoicesMade[i] = options[i].category;
        }
    }

    /**
     * @return the option of this state, null for the calendar page
     */
    public Option getOptionSelectedLast() {
        return mOptions.length == 0 ? null : mOptions[mOptions.length - 1];
    }

    private SelectionStateCalendar with(Option option) {
        final Option[] options = Arrays.copyOf(mOptions, mOptions.length + 1);
        options[mOptions.length] = option;
        return new SelectionStateCalendar(options);
    }

    /**
     * An option is offered when choosing it can end at one article: some articles have its
     * categories, and either options follow or just one article is left.
     */
    static boolean isAvailable(ArticleProvider articles, SelectionStateCalendar state) {
        final int count = articles.getArticlesByCategories(state.mChoicesMade).size();
        if (count == 0) {
            return false;
        }
        if (count == 1) {
            return true;
        }
        for (Option next : getLevelOptions(state.mChoicesMade)) {
            if (isAvailable(articles, state.with(next))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getActionBarTitle(ViewContext viewContext) {
        return getPageTitle(viewContext);
    }

    @Override
    public String getPageTitle(ViewContext viewContext) {
        final Option option = getOptionSelectedLast();
        return option == null ? getProduct().getTitle(viewContext) : viewContext.getContext().getString(option.title);
    }

    @Override
    public List<ISelectionState> getChoices(ViewContext viewContext) {
        final ArticleProvider articles = viewContext.getArticleProvider();
        final List<ISelectionState> choices = new ArrayList<>();
        for (Option option : getLevelOptions(mChoicesMade)) {
            final SelectionStateCalendar choice = with(option);
            if (isAvailable(articles, choice)) {
                choices.add(choice);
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
        return new CalendarTile(viewContext, this, listenerSwitchToNext, getOptionSelectedLast());
    }

    @Override
    public View createChoiceView(ViewContext viewContext) {
        return new ViewSelStateChoicePage(viewContext, this);
    }

    @Override
    public View createFullView(ViewContext viewContext) {
        return mOptions.length == 0 ? new ViewFull_Products(viewContext, this) : new ViewSelStateFullChoicePage(viewContext, this);
    }

    @Override
    public DisclaimerConfig getDisclaimerConfig(ViewContext viewContext) {
        return new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NORMAL, ArticleCategory.Calendar, PriceListCategories.allCategories());
    }

    @Override
    public View createFooter(ViewContext viewContext) {
        return null;
    }

    /**
     * @return this state, whose page offers the options that follow; null when none follow
     */
    @Override
    public ISelectionState nextChoice() {
        return getLevelOptions(mChoicesMade).isEmpty() ? null : this;
    }

    @Override
    public ISelectionState prevChoice() {
        return mOptions.length == 0 ? null : new SelectionStateCalendar(Arrays.copyOf(mOptions, mOptions.length - 1));
    }

    @Override
    public ISelectionState clone() {
        return new SelectionStateCalendar(mOptions.clone());
    }

    @Override
    public Product getProduct() {
        return Product.CALENDAR;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof SelectionStateCalendar && Arrays.equals(((SelectionStateCalendar) obj).mChoicesMade, mChoicesMade);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(mChoicesMade);
    }
}
