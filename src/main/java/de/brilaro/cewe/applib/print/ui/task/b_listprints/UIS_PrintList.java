package de.brilaro.cewe.applib.print.ui.task.b_listprints;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ProductData;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.model.PriceDisclaimer;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheck;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.ModelArticleSummary;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.utils.UtilProject;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.ui.task.prjcheck.issues.PrintIssue;
import de.brilaro.cewe.applib.print.util.UtilPrintTypes;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.CWProjectOMSPrints;
import de.brilaro.cewe.prints.CWProjectXTCIPrints;
import de.brilaro.cewe.prints.model.PrintCollection;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.internal.ImplArticleProvider;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.i18n.Money;

import java.util.Collections;
import java.util.List;

import org.slf4j.LoggerFactory;

import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;

/**
 * The prints of a prints project in a list (ViewPrintListAdvanced): each print with its format
 * and copies, and the price of them all as the cart charges it. Next checks the prints and puts
 * the project into the cart; a print tapped is edited on its own screen.
 */
public class UIS_PrintList<UICtrl extends UIController<?>, Activity extends WDYActivity> extends AbsUIS_PrintList<UICtrl, Activity>
        implements AbsUIS_PrintList.IPrintListUpdate {

    private static final String KEY_PROJECT_ID = "prints.project";
    /** The side of the project's preview, in pixels. */
    private static final int PREVIEW_SIZE = 400;

    private final ViewPrintListAdvanced mView;

    /**
     * The list again from its saved state (e.g. back from the edit of a print): the project the
     * user works on, or the one of the saved id loaded.
     */
    public UIS_PrintList(UICtrl controller, Bundle state) throws SwitchingException, InterruptedException {
        this(controller, (CWProjectAbstractPrints) AbsApplicationCewe.getOrLoadWorkingProject(controller.getContext(), state.getString(KEY_PROJECT_ID)));
    }

    public UIS_PrintList(UICtrl controller, CWProjectAbstractPrints project) throws SwitchingException {
        super(controller, UIS_PrintList.class.getName(), project);
        AbsApplicationCewe.setWorkingProject(controller.getContext(), project);
        getActionbarConfigurator().clear().setHierarchyUpAction(item -> dispatchBackButtonClick())
                .setTitle(project instanceof CWProjectOMSPrints ? getContext().getString(R.string.st_tile_title_instantprint)
                        : ProductData.getPhotoprintProductName(getContext()))
                .apply();
        mView = new ViewPrintListAdvanced(this, project, this, () -> UtilPrintTypes.getPrintTypes(getContext(), project));
        mView.setDisclaimer(PriceDisclaimer.getShortDisclaimer(getContext(), PriceDisclaimer.DisclaimerType.NORMAL, true));
        addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Prints by mail carry the note on VAT and shipping costs; a store's prints are paid at the
     * store.
     */
    @Override
    public boolean showPriceDisclaimer() {
        return mProject instanceof CWProjectXTCIPrints;
    }

    /**
     * The sum of the price lines of the prints' articles, in the currency of the price list.
     */
    @Override
    public Task<Money> getPrice(PrintCollection.PrintList prints) {
        return Task.create(Exec.inBackground(), () -> {
            final String currency;
            try {
                currency = AbsApplicationCewe.getCeweResourcesInMain(getContext()).getArticleProvider().getCurrency();
            } catch (EntityNotFoundException e) {
                return Result.err(e);
            }
            Money total = Money.moneyOf(currency, 0);
            for (ModelArticleSummary summary : getPartPrices(prints)) {
                for (ImplArticleProvider.PriceWithQuantity line : summary.getPriceWithQuantities()) {
                    total = total.add(Money.moneyOf(line.getCurrency(), line.getPrice().getPrice()).mul(line.getQuantity()));
                }
            }
            return Result.ok(total);
        });
    }

    @Override
    public void goToPriceList() {
        ProjectSpecifics.switchToUISPriceList(UIStates.UIDirection.Forward, getController(), "prints",
                Collections.singletonList(PriceListCategories.PHOTOS), ArticleCategory.Photoprint, null);
    }

    /**
     * Saves and checks the prints; without issues, or when the user goes on anyway, the project
     * goes into the cart and the cart is shown.
     */
    @Override
    public void goToNextState() {
        mView.onGotoShoppingCart();
        WaitingDialog.forRunnable(getContext(), false, getContext().getString(R.string.check_project), () -> {
            List<Issue> issues = null;
            try {
                mProject.save(CWProject.SafeKind.Auto).logErr();
                final ProjectCheck check = ProjectSpecifics.getProjectCheck(getContext(), mProject);
                issues = check.check(null);
                // the preview that the cart and the projects show: the first prints
                final IProductPreviewEngine preview = ProjectSpecifics.createProductPreviewEngine(getController(), null, mProject);
                try {
                    UtilProject.savePreview(preview, mProject, PREVIEW_SIZE, PREVIEW_SIZE);
                } finally {
                    preview.destroy();
                }
            } catch (InterruptedException e) {
                return;
            } catch (RuntimeException e) {
                LoggerFactory.getLogger(UIS_PrintList.class).warn("the check of " + mProject.getId() + " failed", e);
            }
            final List<Issue> found = issues;
            main.runLater(() -> {
                if (found == null || found.isEmpty()) {
                    toCart();
                } else {
                    ProjectSpecifics.showProjectIssues(getContext(), mProject, found, this::showPrintOf, this::toCart, null);
                }
            });
        });
    }

    /**
     * Scrolls to the print of the first issue.
     */
    private void showPrintOf(List<Issue> issues) {
        for (Issue issue : issues) {
            if (issue instanceof PrintIssue) {
                mView.scrollToPrint(((PrintIssue) issue).getPrint());
                return;
            }
        }
    }

    private void toCart() {
        UtilProject.addProjectToCart(getContext(), mProject);
        UIStates.setGoingForward(getController(), () -> new UIS_Shoppingcart<>(getController()));
    }

    @Override
    public Bundle onSaveInstanceState() {
        final Bundle bundle = super.onSaveInstanceState();
        bundle.putString(KEY_PROJECT_ID, mProject.getId());
        return bundle;
    }

    @Override
    public void goBack() {
        getController().goBackward();
    }

    @Override
    public boolean dispatchBackButtonClick() {
        if (!mView.onBackButtonPress()) {
            goBack();
        }
        return true;
    }
}
