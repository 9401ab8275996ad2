/*
 * Shows the product-info panel for one photo format and fills it on a background thread once the
 * format is resolved. setPhotoConfig looks up the PhotoFormat from a config and hands it to
 * setPhotoFormat. setPhotoFormat waits for mLoaded, then writes title, texts, the joined list of
 * available sizes, price and delivery info. Each call re-registers setPhotoConfig with the current
 * config through setReconstructionMethod; the constructor registers it with a null config.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photos;

import android.content.Context;
import android.util.AttributeSet;

import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.utils.UtilDelivery;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.product_info.ViewProductInfo;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.core.concurrent.Forked;

import java.util.List;

public class ViewProductInfo_Photo extends ViewProductInfo {


    public ViewProductInfo_Photo(Context context) {
        this(context, null);
    }

    public ViewProductInfo_Photo(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ViewProductInfo_Photo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // No format is known yet, so the reconstruction config starts as null until setPhotoFormat
        // supplies one.
        setReconstructionMethod(this::setPhotoConfig,null);

    }

    public void setPhotoConfig(ViewContext viewContext, PhotoFormat.Config config) {
        // The format lookup runs off the calling thread; an interrupt simply drops the update and
        // leaves the panel as it was.
        Forked.fork(() -> {
            try {
                PhotoFormat photoFormat = PhotoFormat.getByConfig(viewContext, config);
                setPhotoFormat(viewContext, photoFormat);
            } catch (InterruptedException e) {
            }

        });
    }

    /**
     * Blocks the caller until mLoaded opens, so call it from a background thread, as
     * setPhotoConfig does.
     */
    public void setPhotoFormat(ViewContext viewContext, PhotoFormat format) throws InterruptedException {
        // Registered before the wait, so the config is stored even if the thread is interrupted
        // while waiting.
        setReconstructionMethod(this::setPhotoConfig, format.getConfig());
        mLoaded.await();
        setTitle(format.getTitle());
        setSubtitle(format.getSubtitle());
        setMainText(format.getInfoText());
        // The sizes text lists the heights available for the format's categories, not only its own
        // article category.
        List<ArticleCategory> availableHeights = UtilPhoto.getAvailableHeights(viewContext.getContext(), format.getConfig().getCategories());
        String sizeString = getAvailableSizesString(viewContext.getContext(), viewContext.getResources(), availableHeights);
        setCategoriesText(sizeString);
        setPrice(format.getPrice());
        setInfoArticleDeliveryAndDisclaimer(viewContext, format.getArticleCategory());
    }

    protected void setInfoArticleDeliveryAndDisclaimer(ViewContext viewContext, ArticleCategory category) throws InterruptedException {
        UtilDelivery.getMailOrderOrFirstAvailableDeliveryType(viewContext.getArticleProvider(), category);

        String fromToShippingTime = UtilProductInfo.getFromToShippingTime(category, viewContext.getArticleProvider());
        // Delivery text and disclaimer are set only when a shipping-time range exists; otherwise
        // both keep their previous values.
        if (fromToShippingTime != null) {
            String deliveryText = viewContext.getContext().getString(R.string.st_tile_delivery_in_days, fromToShippingTime);
            setDeliveryText(deliveryText);
            setDisclaimerConfig(new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NORMAL, category, PriceListCategories.allCategories()));
        }

    }

    private static String getAvailableSizesString(Context context, CWResources res, List<ArticleCategory> availableHeights) {
        String sizesString = "";
        for (ArticleCategory articleCategory : availableHeights) {
            String readablePrintSize = UtilProductInfo.getReadablePrintSize(context, articleCategory, res.getArticleProvider()).trim();
            sizesString += readablePrintSize;
            // Compares by reference with the last list element and skips the separator after an
            // empty size, so entries "9 x 13" and "10 x 15" join to "9 x 13, 10 x 15".
            if (articleCategory != availableHeights.get(availableHeights.size() - 1) &&
                    !readablePrintSize.isEmpty()) {
                sizesString += ", ";
            }
        }
        // An empty list still goes through the format string, with an empty size part.
        sizesString = context.getString(R.string.st_tile_available_sizes, sizesString);
        return sizesString;
    }
}
