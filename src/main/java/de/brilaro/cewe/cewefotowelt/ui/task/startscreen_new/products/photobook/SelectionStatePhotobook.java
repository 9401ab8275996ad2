/*
 * Models the photo book area of the start screen as selection states and draws the tile for each
 * photo book article. The state with article id 0 is the page: its tile is the product tile, and
 * getChoices turns every Photobook article from the provider into an article state. An article
 * state has no choices. Its ArticleTile shows the article and, on a click, hands an InfoAssistent
 * for that article to the autogenerator photo selection screen. Equality and hashing rest only on
 * the article id.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photobook;

import android.view.View;

import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib_book.AutogeneratorPhotoselection.UIS_AutogeneratorPhotoselection;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.DisclaimerConfig;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.Product;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.ViewFull_Products;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.ViewTile_ProductPhotobook;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.IParentScrollController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The photo book page and its choices: the photo book articles (format, cover and paper), each
 * with its price. Choosing one starts the photo book assistant with it: the photos, the title,
 * the design style and the pages.
 */
public class SelectionStatePhotobook implements ISelectionState {

    /** The article chosen, 0 for the photo book page. */
    private final int mArticleId;

    /**
     * The photo book page: nothing chosen yet.
     */
    public SelectionStatePhotobook() {
        this(0);
    }

    SelectionStatePhotobook(int articleId) {
        mArticleId = articleId;
    }

    /**
     * @return the article chosen, 0 for the photo book page
     */
    public int getArticleId() {
        return mArticleId;
    }

    @Override
    public String getActionBarTitle(ViewContext viewContext) {
        return getPageTitle(viewContext);
    }

    @Override
    public String getPageTitle(ViewContext viewContext) {
        // Article states show the same title as the page, the photo book product title, not the
        // article's name.
        return getProduct().getTitle(viewContext);
    }

    @Override
    public List<ISelectionState> getChoices(ViewContext viewContext) {
        if (mArticleId != 0) {
            return Collections.emptyList();
        }
        final List<ISelectionState> choices = new ArrayList<>();
        // Makes one state per article id, in the order the provider returns them, with no check
        // for repeated ids.
        for (int articleId : viewContext.getArticleProvider().getArticles(ArticleCategory.Photobook)) {
            choices.add(new SelectionStatePhotobook(articleId));
        }
        return choices;
    }

    @Override
    public View createTeaser(ViewContext viewContext, IParentScrollController parentScrollController) {
        return null;
    }

    @Override
    public View createTileView(ViewContext viewContext, ViewSelStateChoicePage.ListenerSwitchToNextState listenerSwitchToNext) {
        // The page state (id 0) draws the general product tile; any other id draws an ArticleTile
        // for that article.
        return mArticleId == 0 ? new ViewTile_ProductPhotobook(viewContext, this, listenerSwitchToNext)
                : new ArticleTile(viewContext, this, listenerSwitchToNext);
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
        return new DisclaimerConfig(PriceDisclaimer.DisclaimerType.NORMAL, ArticleCategory.Photobook, PriceListCategories.allCategories());
    }

    @Override
    public View createFooter(ViewContext viewContext) {
        return null;
    }

    /**
     * @return null: an article completes the choice
     */
    @Override
    public ISelectionState nextChoice() {
        return null;
    }

    @Override
    public ISelectionState prevChoice() {
        // An article state steps back to a new page state; the page has no state before it.
        return mArticleId == 0 ? null : new SelectionStatePhotobook();
    }

    @Override
    public ISelectionState clone() {
        return new SelectionStatePhotobook(mArticleId);
    }

    @Override
    public Product getProduct() {
        return Product.PHOTOBOOK;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality depends only on the article id, and hashCode returns that id, so equal states
        // hash alike.
        return obj instanceof SelectionStatePhotobook && ((SelectionStatePhotobook) obj).mArticleId == mArticleId;
    }

    @Override
    public int hashCode() {
        return mArticleId;
    }

    /**
     * The tile of a photo book article: its name, cover and paper, and its price; a click starts
     * the assistant with the photo choice.
     */
    static final class ArticleTile extends AbsViewSelStateTile<SelectionStatePhotobook> {

        ArticleTile(ViewContext viewContext, SelectionStatePhotobook state, ViewSelStateChoicePage.ListenerSwitchToNextState listener) {
            super(viewContext, state, listener);
        }

        @Override
        protected View initContent() {
            // The image and the name are set right away on the calling thread; the subtitle and
            // the price wait for the lookups done on the thread started below.
            final ViewTileArticle content = new ViewTileArticle(getContext());
            final int articleId = getState().getArticleId();
            final ArticleProvider articles = getViewContext().getArticleProvider();
            content.setImage(Product.PHOTOBOOK.getImageRes(getViewContext()));
            content.setTitle(articles.getName(articleId));
            // Runs on a new thread named after the class, so the tile is returned before the
            // subtitle and the price are set.
            new Thread(() -> {
                try {
                    // Cover and paper are turned into display strings. If either lookup throws
                    // EntityNotFoundException, the subtitle is left empty, but the price is still
                    // set after the catch.
                    final String cover = ViewCoverResourceProviderPhotobook.getCoverString(articles.getCover(articleId));
                    final String paper = ViewPaperResourceProviderPhotobook.getPaperString(articles.getPaper(articleId));
                    // The comma appears only when both parts are non-empty: cover "A" and paper
                    // "B" give "A, B", an empty paper gives "A", and both empty give an empty
                    // subtitle.
                    content.setSubtitle(cover.isEmpty() || paper.isEmpty() ? cover + paper : cover + ", " + paper);
                } catch (EntityNotFoundException e) {
                    content.setSubtitle("");
                }
                // The lowest price over a one-element list is simply the price of this article.
                content.setPrice(UtilProductInfo.getLowestPrice(Collections.singletonList(articleId), articles, getContext(), false));
            }, ArticleTile.class.getSimpleName()).start();
            return content;
        }

        @Override
        public void switchToNextChoice() {
            // The listener is told first; then the assistant data is prepared with the chosen
            // article and the Photobook category.
            handleOnSwitchToNextState();
            final InfoAssistent assistent = new InfoAssistent(getState().getArticleId());
            assistent.setCategory(ArticleCategory.Photobook);
            final UIController<?> controller = UIController.getInstance(getContext());
            // The photo selection screen is made lazily by the supplier given to
            // UIStates.setGoingForward, and it receives the prepared assistant data through
            // setData before it is returned.
            UIStates.setGoingForward(controller, () -> {
                final UIS_AutogeneratorPhotoselection photos = new UIS_AutogeneratorPhotoselection(controller);
                photos.setData(assistent);
                return photos;
            });
        }
    }
}
