/*
 * Builds the start-screen tile for one photo format and handles the tap that leaves it.
 * initContent returns the tile at once and fills its texts and price prefix on threads forked into
 * mThreads. onDetachedFromWindow interrupts that group so pending work stops once the tile is
 * gone. When the selection state has no further choice, switchToNextChoice branches on the article
 * category. It switches the pager to the instant-print page, opens the photo-print editor,
 * possibly after a gloss/matte prompt, or opens the editor for any other category.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.photos;

import android.os.Parcelable;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ProductData;
import de.brilaro.cewe.applib.core.analytics.actions.IssueAction;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.model.UtilProductInfo;
import de.brilaro.cewe.applib.core.utils.UtilGlossMat;
import de.brilaro.cewe.applib.print.model.PrintType;
import de.brilaro.cewe.applib.print.util.UtilPrintInfo;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ISelectionState;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.model.ViewContext;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.instantprint.SelectionStateInstantPrint;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.AbsViewSelStateTile;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateChoicePage;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewSelStateFullPager;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;
import de.brilaro.cewe.project.DTPhotoPaperType;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.xtci.model.Article;
import de.brilaro.core.collections.Collections;
import de.brilaro.core.concurrent.Forked;

import java.util.List;

public class ViewTile_PhotoFormat extends AbsViewSelStateTile<SelectionStatePhotos> {

    /**
     * Thread group for the work this tile forks; onDetachedFromWindow interrupts it.
     */
    ThreadGroup mThreads;

    public ViewTile_PhotoFormat(ViewContext viewContext, SelectionStatePhotos selectionStatePhotos, ViewSelStateChoicePage.ListenerSwitchToNextState listener) {
        super(viewContext, selectionStatePhotos, listener);

        mThreads = new ThreadGroup(Thread.currentThread().getThreadGroup(), ViewTile_PhotoFormat.class.getName());
    }

    /**
     * The returned tile starts empty and its content arrives asynchronously, so callers must not
     * expect the texts or price to be set on return.
     */
    @Override
    public View initContent() {
        PhotoFormat format = getState().getFormat();
        ViewTileArticle tileArticle = new ViewTileArticle(getContext());

        Forked.forkInto(mThreads, () -> {
            tileArticle.setImage(format.getImageRes());
            tileArticle.setTitle(format.getTitle());
            tileArticle.setSubtitle(format.getSubtitle());
            // The info action is attached only when the format has info text, so formats without
            // it show no info entry.
            if (format.getInfoText() != null) {
                tileArticle.setInfoAction(this::showProductInfo);
            }
        });

        Forked.forkIgnoreInterruptInto(mThreads, () -> {
            Pair<String, Article> priceWithArticle = format.getPriceWithArticle();
            // Any missing part of the price/article pair leaves the tile without a price rather
            // than showing a partial one.
            if (priceWithArticle != null && priceWithArticle.first != null && priceWithArticle.second != null) {
                setContentPrices(tileArticle, priceWithArticle);
            }
        });


        return tileArticle;
    }

    /**
     * Picks the label placed before the price. With no categories, or no size category, the price
     * stands alone. Posters and PrintCreative use the readable print size. Other articles use the
     * PrintType product name, falling back to the readable size. For example, name "10 x 15" and
     * price "0,19 €" give "10 x 15 0,19 €".
     */
    private void setContentPrices(ViewTileArticle tileArticle, Pair<String, Article> pricePair) {
        Article article = pricePair.second;
        try {
            ArticleProvider articleProvider = AbsApplicationCewe.getCeweResourcesInMain(getContext()).getArticleProvider();
            String price = pricePair.first;
            List<ArticleCategory> articleCategories = articleProvider.getArticleCategories(article.getId());
            if (articleCategories.size() == 0) {
                //do not set the print size in this case
                tileArticle.setPrice(price);
                return;
            }

            // The article's first category is taken as the base for looking up the available
            // heights.
            ArticleCategory printSizeArticleCategory = articleCategories.get(0);
            ArticleCategory sizeArticleCategory = getSizeArticleCategory(articleCategories, printSizeArticleCategory);

            if (sizeArticleCategory == null) {
                tileArticle.setPrice(price);
                return;
            }


            //avoid using article pre check on poster or print creative
            if (articleCategories.contains(ArticleCategory.Poster) || articleCategories.contains(ArticleCategory.PrintCreative)) {
                String readablePrintSize = UtilProductInfo.getReadablePrintSize(getContext(), sizeArticleCategory, articleProvider);
                if (readablePrintSize == null) {
                    tileArticle.setPrice(price);
                    return;
                }


                tileArticle.setPrice(String.format("%s %s", readablePrintSize, price));
            } else {
                PrintType printType = PrintType.fromArticleId(getContext(), article.getId());
                String productName = UtilPrintInfo.getProductName(getContext(), printType);
                // Null, empty and "0″" names are all treated as having no usable product name.
                if (productName == null || productName.equals("") || productName.equals("0″")) {
                    String readablePrintSize = UtilProductInfo.getReadablePrintSize(getContext(), sizeArticleCategory, articleProvider);
                    if (readablePrintSize == null) {
                        tileArticle.setPrice(price);
                        return;
                    }
                    tileArticle.setPrice(String.format("%s %s", readablePrintSize, price));
                } else
                    tileArticle.setPrice(String.format("%s %s", productName, price));
            }

        } catch (Throwable t) {
            Log.e(ViewTile_PhotoFormat.class.getName(), "Could not get article prices", t);
        }

    }

    /**
     * Returns the first category in the article's list that is among the heights available for the
     * base category, or null if none is.
     */
    private ArticleCategory getSizeArticleCategory(List<ArticleCategory> articleCategories, ArticleCategory printSizeArticleCategory) {
        List<ArticleCategory> availableHeights = UtilPhoto.getAvailableHeights(getContext(), printSizeArticleCategory);
        for (ArticleCategory candidate : articleCategories) {
            if (availableHeights.contains(candidate)) return candidate;
        }


        return null;
    }

    private void showProductInfo() {
        // The state switch is handled before the dialog is built, and the dialog is then created
        // off the calling thread.
        handleOnSwitchToNextState();
        Forked.forkInto(mThreads, () -> {

            try {
                getState().createProductInfoView(getViewContext()).showAsDialog();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });




    }

    /**
     * With a pager, moves to its first instant-print page. Without one, it opens the instant-print
     * photo selection directly.
     */
    private void switchToInstantPrint() {
        ViewSelStateFullPager mainPager = ViewSelStateFullPager.getCurrentPager();
        if (mainPager != null) {
            Forked.forkInto(mThreads,() -> {
                        List<ISelectionState> states = mainPager.getStates();
                        ISelectionState match = Collections.first(states, iSelectionState -> iSelectionState instanceof SelectionStateInstantPrint);
                        // If the pager has no instant-print state, nothing happens.
                        if (match == null) return;
                        main.runNow(() -> {
                            // The pager's state is saved before the page change and restored after
                            // it, all on the main thread, so it survives the switch.
                            SparseArray<Parcelable> savedState = mainPager.saveState();
                            mainPager.switchToPage(states.indexOf(match));
                            mainPager.setSavedState(savedState);
                        });
                    });

        } else {
            //no pager available: open the instant print photo selection directly
            UtilPhoto.goToInstantPrintPhotoselection(getContext(), null);
        }

    }

    private void switchToPhotoPrint() {
        PhotoFormat photoFormat = getState().getFormat();
        // The paper type requested by the tapped format: gloss maps to GLOSSY, anything else to
        // MATT.
        DTPhotoPaperType.PhotoPaperType type = photoFormat.isGloss() ? DTPhotoPaperType.PhotoPaperType.GLOSSY : DTPhotoPaperType.PhotoPaperType.MATT;
        Forked.forkInto(mThreads,() -> {
            boolean hasPremiumPhotosMat = UtilGlossMat.hasPremiumPhotosMat(getContext());
            if (hasPremiumPhotosMat) {
                DTPhotoPaperType.PhotoPaperType glossSettingOfCart = UtilGlossMat.getGlossSettingOfCart(getContext());
                // The prompt appears only when premium matte is available and the cart already
                // holds the other surface. Confirming opens the editor with the cart's setting,
                // not the tapped one, and logs a switch event. Cancelling logs a cancel event and
                // opens nothing.
                if (glossSettingOfCart != null &&
                        glossSettingOfCart != type) {
                    String productName = ProductData.getPhotoprintProductName(getContext());
                    String glossString = glossSettingOfCart == DTPhotoPaperType.PhotoPaperType.GLOSSY ? getContext().getString(R.string.glossy) :
                            getContext().getString(R.string.mat);

                    String title = productName + " " + glossString;
                    UtilDialog.showSingleOptionDialog(getContext(),() -> {
                        UtilPhoto.goToEditor(getContext(), ArticleCategory.Photoprint, null, glossSettingOfCart);
                        Forked.forkRunIgnoreInterrupt(() ->
                                AbsApplicationCewe.getAnalytics(getContext()).eventIssue(IssueAction.PRINTS_STARTPAGE_SWITCH));
                    }, getContext().getString(R.string.dialog_change_gloss_info_startpage, productName, glossString), title, () ->
                            Forked.forkRunIgnoreInterrupt(() ->
                            AbsApplicationCewe.getAnalytics(getContext()).eventIssue(IssueAction.PRINTS_STARTPAGE_CANCEL)));



                    // Returning here keeps the editor from also opening with the tapped format's
                    // paper type.
                    return;
                }
            }

            //if statement above not true continue here
            UtilPhoto.goToEditor(getContext(), ArticleCategory.Photoprint, null, type);

        });



    }

    @Override
    public void switchToNextChoice() {
        // Navigation leaves the tile only when the state has no next choice; otherwise the base
        // class advances within the state.
        if (getState().nextChoice() == null) {
            switch (getState().getFormat().getArticleCategory()) {
                case InstantPrint:
                    switchToInstantPrint();
                    break;
                case Photoprint:
                    switchToPhotoPrint();
                    break;
                default:
                    // Other categories open the editor with no paper type.
                    UtilPhoto.goToEditor(getContext(), getState().getFormat().getArticleCategory(), null, null);
                    break;
            }
        } else super.switchToNextChoice();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the content loading and navigation work forked into mThreads, so it does not keep
        // running once the tile is detached.
        mThreads.interrupt();
    }

}
