/*
 * Describes a step of the start screen's photo flow, where a null format stands for the photo page
 * itself and a non-null one for a chosen format. getChoices asks PhotoFormat.getByConfig for each
 * Config in enum order and wraps each available format in a new state. The views made here get
 * this state back and call it for their data. prevChoice and equals only look at whether a format
 * is set and which Config it has.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photos;

import android.view.View;

import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.ViewFull_Products;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.IParentScrollController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.resources.ArticleCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The photo page and its choices: one tile per photo format that the service offers. A chosen
 * format has no further choice; its tile opens the editor of the prints (or the instant print
 * page).
 */
public class SelectionStatePhotos implements ISelectionState {

    /**
     * Null marks the photo page; getPageTitle, getChoices, prevChoice and equals all branch on it.
     */
    private final PhotoFormat mFormat;

    /**
     * The photo page: no format chosen yet.
     */
    public SelectionStatePhotos() {
        this(null);
    }

    /**
     * Used by getChoices and clone to make the state of a chosen format.
     */
    SelectionStatePhotos(PhotoFormat format) {
        mFormat = format;
    }

    /**
     * @return the chosen format, null on the photo page
     */
    public PhotoFormat getFormat() {
        return mFormat;
    }

    /**
     * @return the information of the chosen format, filled; reads its articles
     */
    public ViewProductInfo_Photo createProductInfoView(ViewContext viewContext) throws InterruptedException {
        final ViewProductInfo_Photo info = new ViewProductInfo_Photo(viewContext.getContext());
        info.setPhotoFormat(viewContext, mFormat);
        return info;
    }

    @Override
    public String getActionBarTitle(ViewContext viewContext) {
        return getPageTitle(viewContext);
    }

    @Override
    public String getPageTitle(ViewContext viewContext) {
        // On the photo page the product's title is used; for a format it is the title that
        // getByConfig set, e.g. the instant print title for INSTANT_PRINTS.
        return mFormat == null ? getProduct().getTitle(viewContext) : mFormat.getTitle();
    }

    /**
     * The formats that have articles; none once a format is chosen.
     */
    @Override
    public List<ISelectionState> getChoices(ViewContext viewContext) {
        final List<ISelectionState> choices = new ArrayList<>();
        if (mFormat != null) {
            // A chosen format is the last step, so its page gets no tiles.
            return choices;
        }
        try {
            for (PhotoFormat.Config config : PhotoFormat.Config.values()) {
                // getByConfig may wait until the resources are loaded, and it throws
                // InterruptedException when the thread's interrupt flag is set.
                final PhotoFormat format = PhotoFormat.getByConfig(viewContext, config);
                if (format.isAvailable()) {
                    choices.add(new SelectionStatePhotos(format));
                }
            }
        } catch (InterruptedException e) {
            // getByConfig clears the flag when it checks it, so it is set again here for the
            // caller. The formats found before the interrupt are still returned; an interrupt at
            // POSTER, for example, keeps the earlier available ones.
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
        return new ViewTile_PhotoFormat(viewContext, this, listenerSwitchToNext);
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
        // The same disclaimer serves the page and every format: the Photoprint category with all
        // price list categories.
        return new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NORMAL, ArticleCategory.Photoprint, PriceListCategories.allCategories());
    }

    @Override
    public View createFooter(ViewContext viewContext) {
        return null;
    }

    /**
     * @return null: a format is the last choice, and the photo page is a product page
     */
    @Override
    public ISelectionState nextChoice() {
        return null;
    }

    @Override
    public ISelectionState prevChoice() {
        // From a format, back to the photo page; the photo page itself has no step before it.
        return mFormat == null ? null : new SelectionStatePhotos();
    }

    @Override
    public ISelectionState clone() {
        // The copy shares the same PhotoFormat instance, whose fields are all final.
        return new SelectionStatePhotos(mFormat);
    }

    @Override
    public Product getProduct() {
        return Product.PHOTOS;
    }

    @Override
    public boolean equals(Object obj) {
        // States are compared by Config, not by PhotoFormat instance. Two states made by separate
        // getChoices calls for the same Config are therefore equal, and any two photo page states
        // are equal.
        return obj instanceof SelectionStatePhotos
                && Objects.equals(configOf(((SelectionStatePhotos) obj).mFormat), configOf(mFormat));
    }

    @Override
    public int hashCode() {
        // Hashes the same value that equals compares, so a photo page state hashes to 0.
        return Objects.hashCode(configOf(mFormat));
    }

    private static PhotoFormat.Config configOf(PhotoFormat format) {
        return format == null ? null : format.getConfig();
    }
}
