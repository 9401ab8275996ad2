/*
 * A product-info view for a mobile-case category. setCaseCategory fills in the title, subtitle,
 * info text and lowest price on a worker thread. It then looks up the category's article to add a
 * delivery-time text and a price disclaimer config. The category is saved in the view's
 * instance-state bundle under one key and restored through setCaseCategory, so the texts are
 * rebuilt when the view is recreated.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.mobilecases;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.applib_mobilecase.model.state.CaseStateCategory;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.utils.ViewThreads;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.product_info.ViewProductInfo;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;

public class ViewProductInfo_CaseCategory extends ViewProductInfo {

    /**
     * The category passed in most recently; it is null until one has been set.
     */
    private CaseStateCategory mCategory;

    private static final String STATE_CATEGORY = "category";

    private ViewThreads mViewThreads = new ViewThreads(this);

    public ViewProductInfo_CaseCategory(Context context) {
        super(context);
    }

    public ViewProductInfo_CaseCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewProductInfo_CaseCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Bundle onSaveInstanceState() {
        UtilBundle.BundleBuilder builder = new UtilBundle.BundleBuilder(super.onSaveInstanceState());
        // Stored as a parcelable so that restoring can pass it straight back to setCaseCategory.
        builder.putParcelable(STATE_CATEGORY, mCategory);
        return builder.getBundle();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        // Expects the Bundle built by onSaveInstanceState; a missing entry gives null, which
        // setCaseCategory accepts.
        setCaseCategory((CaseStateCategory) ((Bundle) state).getParcelable(STATE_CATEGORY));
    }

    public void setCaseCategory(CaseStateCategory category) {
        mCategory = category;

        // A null category clears the stored field but leaves the texts already shown unchanged.
        if (category == null) {
            return;
        }

        // The string and price lookups run off the main thread.
        mViewThreads.switchThreadIgnoreInterrupt(() -> {
            String title = getContext().getString(category.getTitle());
            String subtitle = getContext().getString(category.getSubtitle());
            String infoText = getContext().getString(category.getInfoText());
            String price = category.getLowestPrice(getContext());

            setTitle(title);
            setSubtitle(subtitle);
            setMainText(infoText);
            setPrice(price);

            //calculate the shipping time from the category's article
            ArticleProvider articleProvider = AbsApplicationCewe.getCeweResources(getContext()).getArticleProvider();
            try {
                // The shipping time comes from the article whose id the category holds.
                String deliveryText = UtilProductInfo.getFromToShippingTime(articleProvider.getArticleById(category.getArticleId()), articleProvider);
                // The delivery text and disclaimer config are set only when a shipping time is
                // known; otherwise both stay as they were.
                if (deliveryText != null) {
                    setDeliveryText(getContext().getString(R.string.st_tile_delivery_in_days, deliveryText));
                    setDisclaimerConfig(new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NORMAL, ArticleCategory.MobileCase, PriceListCategories.allCategories()));
                }

            } catch (EntityNotFoundException ex) {
                // An unknown article id leaves the delivery text unset; the other texts have
                // already been set by this point.
                ex.printStackTrace();
            }

        });
    }
}
