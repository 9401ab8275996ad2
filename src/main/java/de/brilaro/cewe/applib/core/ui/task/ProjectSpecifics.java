package de.brilaro.cewe.applib.core.ui.task;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheck;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.DTOrderInformation;
import de.brilaro.cewe.resources.ArticleCategory;

import java.util.List;
import java.util.Map;
import java.util.Set;

import std.Procedure;

/**
 * The per-product switchboard: the library's screens call these static methods, and the app
 * decides through its {@link IProjectSpecifics} (set by every activity in onCreate) which screen,
 * editor, check or preview engine belongs to a product.
 */
public final class ProjectSpecifics {

    private static volatile IProjectSpecifics sInstance;

    private ProjectSpecifics() {
    }

    /**
     * What the app decides for its products.
     */
    public interface IProjectSpecifics {

        void switchToUISStart(UIStates.UIDirection direction, UIController<?> controller, String reason);

        void switchToUISDevelopment(UIStates.UIDirection direction, UIController<?> controller);

        /**
         * Opens the project in the editor of its product.
         *
         * @param isNew whether the project was just created
         */
        void switchToUIS(UIStates.UIDirection direction, UIController<?> controller, String reason, CWProject<?> project, boolean isNew);

        void switchToUISPostcard(UIStates.UIDirection direction, UIController<?> controller, String reason, CWProject<?> project, boolean isNew, boolean showAddress);

        void switchToUISPhotobook(UIStates.UIDirection direction, UIController<?> controller, String reason, CWProject<?> book, boolean isNew);

        void switchToUISPhotobookTitle(UIStates.UIDirection direction, UIController<?> controller, InfoAssistent assistent);

        /**
         * Called off the main thread (the book assistant's waiting dialog); an implementation that
         * waits for the switch may be interrupted.
         */
        void switchToPhotobookStyleChooser(UIController<?> controller, InfoAssistent assistent) throws InterruptedException;

        /**
         * @param preselected the category opened first, null for none
         * @param articleId   the article shown first, null for none
         */
        void switchToUISPriceList(UIStates.UIDirection direction, UIController<?> controller, String reason, List<PriceListCategories> categories, ArticleCategory preselected, Integer articleId);

        void switchToUISOrderSuccess(UIStates.UIDirection direction, UIController<?> controller, String reason, XTCIFulfillmentProcessor.PurchaseResult purchaseResult,
                                     Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIds, String session, List<String> orderIds);

        /**
         * Returns to the start screen from an activity of the checkout.
         */
        void backToStartAfterCheckout(Activity activity, AbsActivityCewe.TabStrategy tabStrategy);

        ProjectCheck getProjectCheck(Context context, CWProject<?> project);

        void showProjectIssues(Context context, CWProject<?> project, List<Issue> issues, Procedure<List<Issue>> onIssuesAction, Runnable onSuccess, Runnable onCancel);

        /**
         * Fetches what the project needs (designs, backgrounds, fonts...) before it is checked or
         * rendered; blocks until done.
         */
        void downloadRequirements(UIController<?> controller, CWProject<?> project) throws Throwable;

        /**
         * The view that shows the codes of orders paid at a store; null when no order needs one.
         */
        View createDfmOrderCodeView(Activity activity, Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIds, Runnable onNext);

        /**
         * The ids of the articles of these categories that this app makes.
         */
        List<Integer> getSupportedArticles(Context context, ArticleCategory... categories);

        String getArticleTitle(Context context, int articleId);

        /**
         * Tells the workspace which projects are this app's.
         */
        String getProjectOrigin(UIController<?> controller);

        /**
         * The engine that draws the whole product of the project, e.g. for a preview of a book that
         * an assistant made.
         *
         * @param engineRenderPreview the render engine to draw the project's pages with; null to
         *                            make one for the project
         */
        IProductPreviewEngine createProductPreviewEngine(UIController<?> controller, PRE_Cewe engineRenderPreview, CWProject<?> project);
    }

    public static void setInstance(IProjectSpecifics specifics) {
        sInstance = specifics;
    }

    private static IProjectSpecifics get() {
        IProjectSpecifics specifics = sInstance;
        if (specifics == null) {
            throw new IllegalStateException("no project specifics set; the activity sets them in onCreate");
        }
        return specifics;
    }

    public static void switchToUISStart(UIStates.UIDirection direction, UIController<?> controller) {
        get().switchToUISStart(direction, controller, "");
    }

    public static void switchToUISStart(UIStates.UIDirection direction, UIController<?> controller, String reason) {
        get().switchToUISStart(direction, controller, reason);
    }

    public static void switchToUISDevelopment(UIStates.UIDirection direction, UIController<?> controller) {
        get().switchToUISDevelopment(direction, controller);
    }

    /**
     * Switches to a state the caller built already.
     */
    public static void switchToUIS(UIStates.UIDirection direction, UIController<?> controller, String reason, AbsUserInterfaceState uis) {
        UIStates.setGoing(direction, controller, () -> uis);
    }

    public static void switchToUIS(UIStates.UIDirection direction, UIController<?> controller, String reason, CWProject<?> project, boolean isNew) {
        get().switchToUIS(direction, controller, reason, project, isNew);
    }

    public static void switchToUISPostcard(UIStates.UIDirection direction, UIController<?> controller, String reason, CWProject<?> project, boolean isNew, boolean showAddress) {
        get().switchToUISPostcard(direction, controller, reason, project, isNew, showAddress);
    }

    public static void switchToUISPhotobook(UIStates.UIDirection direction, UIController<?> controller, String reason, CWProject<?> book, boolean isNew) {
        get().switchToUISPhotobook(direction, controller, reason, book, isNew);
    }

    public static void switchToUISPhotobookTitle(UIStates.UIDirection direction, UIController<?> controller, InfoAssistent assistent) {
        get().switchToUISPhotobookTitle(direction, controller, assistent);
    }

    public static void switchToPhotobookStyleChooser(UIController<?> controller, InfoAssistent assistent) throws InterruptedException {
        get().switchToPhotobookStyleChooser(controller, assistent);
    }

    public static void switchToUISPriceList(UIStates.UIDirection direction, UIController<?> controller, String reason, List<PriceListCategories> categories, ArticleCategory preselected, Integer articleId) {
        get().switchToUISPriceList(direction, controller, reason, categories, preselected, articleId);
    }

    public static void switchToUISOrderSuccess(UIStates.UIDirection direction, UIController<?> controller, String reason, XTCIFulfillmentProcessor.PurchaseResult purchaseResult,
                                               Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIds, String session, List<String> orderIds) {
        get().switchToUISOrderSuccess(direction, controller, reason, purchaseResult, orderInformationToProjectIds, session, orderIds);
    }

    public static void backToStartAfterCheckout(Activity activity, AbsActivityCewe.TabStrategy tabStrategy) {
        get().backToStartAfterCheckout(activity, tabStrategy);
    }

    public static ProjectCheck getProjectCheck(Context context, CWProject<?> project) {
        return get().getProjectCheck(context, project);
    }

    public static void showProjectIssues(Context context, CWProject<?> project, List<Issue> issues, Procedure<List<Issue>> onIssuesAction, Runnable onSuccess, Runnable onCancel) {
        get().showProjectIssues(context, project, issues, onIssuesAction, onSuccess, onCancel);
    }

    public static void downloadRequirements(UIController<?> controller, CWProject<?> project) throws Throwable {
        get().downloadRequirements(controller, project);
    }

    public static View createDfmOrderCodeView(Activity activity, Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIds, Runnable onNext) {
        return get().createDfmOrderCodeView(activity, orderInformationToProjectIds, onNext);
    }

    public static List<Integer> getSupportedArticles(Context context, ArticleCategory... categories) {
        return get().getSupportedArticles(context, categories);
    }

    public static String getArticleTitle(Context context, int articleId) {
        return get().getArticleTitle(context, articleId);
    }

    public static String getProjectOrigin(UIController<?> controller) {
        return get().getProjectOrigin(controller);
    }

    public static IProductPreviewEngine createProductPreviewEngine(UIController<?> controller, PRE_Cewe engineRenderPreview, CWProject<?> project) {
        return get().createProductPreviewEngine(controller, engineRenderPreview, project);
    }
}
