package de.brilaro.cewe.applib.print.ui.task.b_listprints;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.CEWECartManager;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelArticleSummary;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.model.Print;
import de.brilaro.cewe.prints.model.PrintCollection;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.resources.internal.ImplArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.i18n.Money;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import std.concurrent.Task;

/**
 * The base of the screens that list the prints of a prints project (with a
 * ViewPrintListAdvanced): it saves the project when the list is left, unless a screen that edits
 * one of its prints takes over, and gives the list the prices of its prints per article, as the
 * cart counts them. The screen of a product says whether its prices show with the price
 * disclaimer, and answers the list's {@link IPrintListUpdate}.
 */
public abstract class AbsUIS_PrintList<UICtrl extends UIController<?>, Activity extends WDYActivity> extends AbsUIS<UICtrl, Activity> {

    /**
     * What the list asks of its screen.
     */
    public interface IPrintListUpdate {
        /**
         * @return the price of the prints, as the cart charges them
         */
        Task<Money> getPrice(PrintCollection.PrintList prints);

        void goToPriceList();

        /**
         * Goes on with the prints (e.g. into the cart).
         */
        void goToNextState();

        void goBack();
    }

    protected final CWProjectAbstractPrints mProject;
    private volatile boolean mNeedsSave = true;

    protected AbsUIS_PrintList(UICtrl controller, String name, CWProjectAbstractPrints project) throws SwitchingException {
        super(controller, name);
        mProject = project;
    }

    /**
     * @return the controller, as the app's controller also where the screen is known by its raw
     *         type (as the list knows it)
     */
    @SuppressWarnings("unchecked")
    @Override
    public UICtrl getController() {
        return super.getController();
    }

    public CWProjectAbstractPrints getProject() {
        return mProject;
    }

    /**
     * @param needsSave whether the project is saved when the list is left; false while a screen
     *                  that edits a print takes over, as it saves the project itself
     */
    public void setNeedsSave(boolean needsSave) {
        mNeedsSave = needsSave;
    }

    @Override
    protected void release() {
        if (mNeedsSave && mProject.getModel().isPresent()) {
            mProject.asyncSave(CWProject.SafeKind.Auto);
        }
        super.release();
    }

    /**
     * @return whether the price of the prints is shown with the price disclaimer
     */
    public abstract boolean showPriceDisclaimer();

    /**
     * @return per article of the prints (by article id), its pieces and their price lines; prints
     *         without a format and articles the price list lacks are left out
     */
    public List<ModelArticleSummary> getPartPrices(PrintCollection.PrintList prints) {
        final Map<Integer, Integer> pieces = new TreeMap<>();
        for (Print print : prints) {
            try {
                final int articleId = Integer.parseInt(print.articleId().get());
                final Integer before = pieces.get(articleId);
                pieces.put(articleId, (before == null ? 0 : before) + print.quantity().get());
            } catch (NumberFormatException e) {
                // no format chosen yet
            }
        }
        final ArticleProvider provider = AbsApplicationCewe.getCeweResourcesInMain(getContext()).getArticleProvider();
        final List<ModelArticleSummary> summaries = new ArrayList<>();
        for (Map.Entry<Integer, Integer> e : pieces.entrySet()) {
            try {
                final List<ImplArticleProvider.PriceWithQuantity> prices = provider.getArticlePricesWithQuantity(e.getKey(), e.getValue(),
                        CEWECartManager.getDefaultArticleDeliveryType(provider, e.getKey()), true);
                if (!prices.isEmpty()) {
                    summaries.add(new ModelArticleSummary(e.getKey(), e.getValue(), prices));
                }
            } catch (EntityNotFoundException ex) {
                // an article the price list no longer holds has no price to show
            }
        }
        return summaries;
    }
}
