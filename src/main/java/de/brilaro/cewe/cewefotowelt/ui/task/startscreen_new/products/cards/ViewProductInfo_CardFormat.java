/*
 * Product-info view for one card format that fills in title, subtitle, text and price, plus the
 * delivery text and price disclaimer when a shipping range is known. It registers setCardConfig as
 * its reconstruction method so the view can be rebuilt from a card config. The registration starts
 * with no config and is updated once a format has been shown.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards;

import android.content.Context;
import android.util.AttributeSet;

import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.product_info.ViewProductInfo;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.core.concurrent.Forked;

public class ViewProductInfo_CardFormat extends ViewProductInfo {

    public ViewProductInfo_CardFormat(Context context) {
        this(context, null);
    }

    public ViewProductInfo_CardFormat(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewProductInfo_CardFormat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registered with a null config until setCardFormat supplies one.
        setReconstructionMethod(this::setCardConfig, null);
    }

    public void setCardConfig(ViewContext viewContext, CardFormat.Config config) {
        // Resolving the format and filling the view run in a forked task. An interruption abandons
        // that task silently and leaves the view unfilled.
        Forked.fork(() -> {
            try {
                CardFormat cardFormat = CardFormat.getByConfig(viewContext, config);
                setCardFormat(viewContext, cardFormat);
            } catch (InterruptedException e) {
                return;
            }
        });
    }

    public void setCardFormat(ViewContext vc, CardFormat cardFormat) throws InterruptedException {
        // Re-registers with this format's config so a rebuilt view shows the same format.
        setReconstructionMethod(this::setCardConfig, cardFormat.getConfig());
        setTitle(cardFormat.getTitle());
        setSubtitle(cardFormat.getSubtitle());
        setMainText(cardFormat.getInfoText());
        setPrice(cardFormat.getPrice());

        CWResources factory = UIController.getInstance(getContext()).getCEWE().getModule(CWMResources.class).getFactory();
        // The shipping range is looked up for the greeting-card category as a whole, not for the
        // specific article of this format.
        String deliveryRange = UtilProductInfo.getFromToShippingTime(ArticleCategory.GreetingCard,
                        factory.getArticleProvider());
        // When no range is known, neither the delivery text nor the disclaimer is set.
        if (deliveryRange != null) {
            setDeliveryText(getContext().getString(R.string.st_tile_delivery_in_days,
                    deliveryRange));
            setDisclaimerConfig( new DisclaimerConfig(
                    PriceDisclaimer.DisclaimerType.NORMAL,
                    ArticleCategory.GreetingCard, PriceListCategories.allCategories()));
        }
    }
}
