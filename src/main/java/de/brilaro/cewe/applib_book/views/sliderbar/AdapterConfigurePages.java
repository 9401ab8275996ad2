package de.brilaro.cewe.applib_book.views.sliderbar;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.resources.AddonCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.cewe.xtci.enums.DeliveryType;
import de.brilaro.cewe.xtci.model.AddOn;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.core.i18n.Money;

import java.util.ArrayList;
import java.util.List;

/**
 * The page counts a photo book of the assistant's article can have, for the slider: from the
 * article's minimum to its maximum in its page steps, each with the book's price: the article's
 * base price, the add-on of the extra page steps and the chosen refinement.
 */
public class AdapterConfigurePages extends BaseAdapter {

    /**
     * A page count and what the book costs with it.
     */
    public static class PageCount {
        private final int mTotalPages;
        private final Money mPrice;

        PageCount(int totalPages, Money price) {
            mTotalPages = totalPages;
            mPrice = price;
        }

        public int getTotalPages() {
            return mTotalPages;
        }

        public Money getPrice() {
            return mPrice;
        }
    }

    private final List<PageCount> mItems = new ArrayList<>();

    /**
     * @throws IllegalStateException if the article or its prices are unknown
     */
    public AdapterConfigurePages(UIController<?> controller, InfoAssistent settings) {
        ArticleProvider provider = controller.getCEWE().getModule(CWMResources.class).getFactory().getArticleProvider();
        int articleId = settings.getIdArticle();
        try {
            Article article = provider.getArticleById(articleId);
            int step = Math.max(1, article.getPageStep());
            int min = article.getMinPages();
            int max = article.getMaxPages() != null ? article.getMaxPages() : min;
            DeliveryType delivery = provider.getDeliveryTypes().get(0);
            Money base = provider.getArticleBasePrice(articleId);
            Integer refinement = settings.getRefinementId();
            if (refinement != null && refinement != 0) {
                base = base.add(provider.getAddonPrice(articleId, refinement, 1, delivery));
            }
            List<AddOn> pageAddons = provider.getAddOnsByArticle(articleId, AddonCategory.getAddonPagesForPageStep(step));
            for (int pages = min; pages <= max; pages += step) {
                int packs = (pages - min) / step;
                Money price = base;
                if (packs > 0) {
                    if (pageAddons.isEmpty()) {
                        throw new IllegalStateException("article " + articleId + " has no add-on for " + step + " pages");
                    }
                    price = price.add(provider.getAddonPrice(articleId, pageAddons.get(0).getId(), packs, delivery));
                }
                mItems.add(new PageCount(pages, price));
            }
        } catch (EntityNotFoundException e) {
            throw new IllegalStateException("no prices for article " + articleId, e);
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public PageCount getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mItems.get(position).getTotalPages();
    }

    /**
     * @return the page count of the entry
     */
    public int getTotalPages(int position) {
        return mItems.get(position).getTotalPages();
    }

    /**
     * The label of the entry: its page count.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView label = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        label.setGravity(Gravity.CENTER);
        label.setText(String.valueOf(getTotalPages(position)));
        return label;
    }
}
