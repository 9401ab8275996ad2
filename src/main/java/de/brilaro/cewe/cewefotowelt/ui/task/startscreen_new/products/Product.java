package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products;

import android.content.Context;

import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.calendar.SelectionStateCalendar;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards.SelectionStateCards;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.eventbox.SelectionStateEventBox;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.instantprint.SelectionStateInstantPrint;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.mobilecases.SelectionStateDeinDesignCases;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.more.SelectionStateMore;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook.SelectionStatePhotobook;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photos.SelectionStatePhotos;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;

/**
 * The products of the start screen, in the order of their pages. Each names its page (the page
 * type, also used by campaigns and links), its title and picture, and the articles that make it
 * (none for the "more" area).
 */
public enum Product {
    PHOTOBOOK("photobook", R.string.pl_product_photobook, R.drawable.prod_more_products_01, ArticleCategory.Photobook) {
        @Override
        public ISelectionState createRootState(ViewContext viewContext) {
            return new SelectionStatePhotobook();
        }
    },
    PHOTOS("photos", R.string.fotos, R.drawable.prod_more_products_01, ArticleCategory.Photoprint) {
        @Override
        public ISelectionState createRootState(ViewContext viewContext) {
            return new SelectionStatePhotos();
        }
    },
    INSTANTPRINT("instantprint", R.string.st_tile_title_instantprint, R.drawable.prod_more_products_01, ArticleCategory.InstantPrint) {
        @Override
        public ISelectionState createRootState(ViewContext viewContext) {
            return new SelectionStateInstantPrint();
        }
    },
    CARDS("cards", R.string.pl_product_greetingcards, R.drawable.prod_more_products_01, ArticleCategory.GreetingCard) {
        @Override
        public ISelectionState createRootState(ViewContext viewContext) {
            return new SelectionStateCards();
        }
    },
    CALENDAR("calendar", R.string.calendars, R.drawable.prod_more_products_01, ArticleCategory.Calendar) {
        @Override
        public ISelectionState createRootState(ViewContext viewContext) {
            return new SelectionStateCalendar();
        }
    },
    CASES("cases", R.string.startscreen_tile_mobilecases, R.drawable.prod_case_hard_01, ArticleCategory.MobileCase) {
        @Override
        public ISelectionState createRootState(ViewContext viewContext) {
            // no device chosen yet: the list finds the user's device
            return new SelectionStateDeinDesignCases(null);
        }
    },
    EVENTBOX("eventbox", R.string.productgroup_eventbox, R.drawable.prod_gifts_photobox_easter_01, ArticleCategory.EventBox) {
        @Override
        public ISelectionState createRootState(ViewContext viewContext) {
            return new SelectionStateEventBox();
        }
    },
    MORE("more", R.string.startscreen_more_title, R.drawable.prod_more_products_01, null) {
        @Override
        public ISelectionState createRootState(ViewContext viewContext) {
            return new SelectionStateMore();
        }

        /**
         * @return always: each entry of the area is checked on its own
         */
        @Override
        public boolean isAvailable(ArticleProvider articleProvider) {
            return true;
        }
    };

    private final String mPageType;
    private final int mTitleRes;
    private final int mImageRes;
    private final ArticleCategory mCategory;

    Product(String pageType, int titleRes, int imageRes, ArticleCategory category) {
        mPageType = pageType;
        mTitleRes = titleRes;
        mImageRes = imageRes;
        mCategory = category;
    }

    /**
     * @return the name of the product's page
     */
    public String getPageType() {
        return mPageType;
    }

    public String getTitle(ViewContext viewContext) {
        return viewContext.getContext().getString(mTitleRes);
    }

    public int getImageRes(ViewContext viewContext) {
        return mImageRes;
    }

    public ArticleCategory getArticleCategory() {
        return mCategory;
    }

    /**
     * @return the brand flag of the product, 0 for none
     */
    public int getBrandFlagRes() {
        return 0;
    }

    /**
     * @return whether the product's tile shows its brand flag instead of its title
     */
    public boolean showBrandFlagIfAvailable(Context context) {
        return getBrandFlagRes() != 0 && context.getResources().getBoolean(R.bool.startscreen_show_photobook_brand_flag);
    }

    /**
     * @return whether the service offers articles of the product
     */
    public boolean isAvailable(ArticleProvider articleProvider) {
        return !articleProvider.getArticles(mCategory).isEmpty();
    }

    /**
     * @return the state of the product's page, null while the product has no page of its own
     */
    public ISelectionState createRootState(ViewContext viewContext) {
        return null;
    }
}
