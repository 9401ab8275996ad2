/*
 * Shows the information for one calendar choice, filled in off the calling thread. setState takes
 * the option chosen last from a SelectionStateCalendar and sets its texts. It then reads the
 * articles that match every category chosen so far to set the lowest price, a line for each
 * article when the option asks for it, and the delivery time with its price disclaimer. The three
 * constructors chain to the full one, as usual for an Android view that is made in code or
 * inflated from a layout.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.calendar;

import android.content.Context;
import android.util.AttributeSet;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.viewproduct.SubProductInfo;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.product_info.ViewProductInfo;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.core.concurrent.Forked;

import java.util.List;

import org.slf4j.LoggerFactory;

/**
 * The information about a calendar choice: its texts, its lowest price, for a kind of calendar
 * each article with its size and price, and the delivery time.
 */
public class ViewProductInfoCalendar extends ViewProductInfo {

    /**
     * For creating the view in code: no attributes and no default style.
     */
    public ViewProductInfoCalendar(Context context) {
        this(context, null);
    }

    /**
     * For inflation from layout XML, with default style 0.
     */
    public ViewProductInfoCalendar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewProductInfoCalendar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fills the view from the choice, in the background.
     */
    public void setState(SelectionStateCalendar state) {
        final SelectionStateCalendar.Option option = state.getOptionSelectedLast();
        // On the calendar page itself nothing is chosen yet, so the view is left as it is.
        if (option == null) {
            return;
        }
        // The context is read once here, so the background work does not go back to the view for
        // it.
        final Context context = getContext();
        Forked.fork(() -> {
            try {
                setTitle(context.getString(option.title));
                setSubtitle(option.subtext != 0 ? context.getString(option.subtext) : null);
                setMainText(option.infoText != 0 ? context.getString(option.infoText) : null);
                final ArticleProvider provider = AbsApplicationCewe.getCeweResources(context).getArticleProvider();
                // mChoicesMade holds every category chosen, the option last. For example, Calendar
                // then Portrait gives the articles that are in both.
                final List<Integer> articleIds = provider.getArticlesByCategories(state.mChoicesMade);
                if (option.showPrice) {
                    setPrice(UtilProductInfo.getLowestPrice(articleIds, provider, context));
                }
                // This is set for WALL and ADVENT but not for the A4 formats, so only a kind of
                // calendar lists each of its articles with its name, print size and price.
                if (option.useSubProductInfo) {
                    for (int articleId : articleIds) {
                        final SubProductInfo info = new SubProductInfo();
                        info.setTitle(provider.getName(articleId));
                        info.setSubTitle(UtilProductInfo.getReadablePrintSize(articleId, provider));
                        info.setPrice(UtilProductInfo.getPrice(articleId, true, context, provider, false));
                        addSubProductInfo(info);
                    }
                }
                final String shipping = UtilProductInfo.getFromToShippingTime(option.category, provider);
                // Without a shipping time, neither the delivery text nor the disclaimer is set.
                if (shipping != null) {
                    setDeliveryText(context.getString(R.string.st_tile_delivery_in_days, shipping));
                    setDisclaimerConfig(new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NORMAL, ArticleCategory.Calendar, PriceListCategories.allCategories()));
                }
            } catch (InterruptedException e) {
                // the view is gone
            } catch (Exception e) {
                // Any other failure keeps whatever was already set and is logged as a warning.
                LoggerFactory.getLogger(ViewProductInfoCalendar.class).warn("calendar info incomplete", e);
            }
        });
    }
}
