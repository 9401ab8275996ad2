/*
 * Answers the library's project-specific questions for this app. These cover which screen each
 * kind of project opens in, which project check and issue dialog apply, how product previews are
 * drawn, and how the app returns to its start screen after checkout. Most navigation methods pass
 * UIStates.setGoing the requested direction and a supplier that constructs the target state. The
 * price list instead launches its own activity. Several methods dispatch on the project's runtime
 * class through instanceof chains: the first matching branch wins, and switchToUIS and
 * getProjectCheck throw IllegalArgumentException for any type they don't list.
 */
package de.brilaro.cewe.cewefotowelt.ui.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.adventcalendar.CWProjectAdventCalendar;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.assistent.model.InfoAssistent;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.AreaHelper;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PPE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.PRE_Cewe;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.renderelements.ImageController;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine;
import de.brilaro.cewe.applib.core.ui.task.ordersuccess.UIS_OrderSuccess;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PricelistActivity;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.ProjectCheckDialogPPM;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheck;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.collector.ProjectCheckPPMDefault;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue;
import de.brilaro.cewe.applib.calendar.ui.task.editor.UIS_EditorAdventCalendar;
import de.brilaro.cewe.applib.calendar.ui.task.editor.UIS_EditorCalendar;
import de.brilaro.cewe.applib.postcard.ui.task.editor.UIS_EditorPostcard;
import de.brilaro.cewe.applib.postcard.ui.task.editor.enginetasks.render.PPE_CewePostcard;
import de.brilaro.cewe.applib.print.ui.task.b_listprints.UIS_PrintList;
import de.brilaro.cewe.applib.print.ui.task.dfm_order.DfmOrderManager;
import de.brilaro.cewe.applib.print.ui.task.editor.enginetasks.render.PPE_CewePrint;
import de.brilaro.cewe.applib.print.ui.task.prjcheck.ProjectCheckDialogPrints;
import de.brilaro.cewe.applib.print.ui.task.prjcheck.collector.ProjectCheckAbstractPrints;
import de.brilaro.cewe.applib_book.assistent.photobook.UIS_AssistentStylePB_V2;
import de.brilaro.cewe.applib_book.assistent.photobook.UIS_AssistentTitlePB;
import de.brilaro.cewe.applib_book.utils.UtilPhotobook;
import de.brilaro.applib_mobilecase.ui.task.prjcheck.ProjectCheckDialogCase;
import de.brilaro.applib_mobilecase.ui.task.prjcheck.collector.ProjectCheckCase;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.cewe.card.CWProjectCard;
import de.brilaro.cewe.cases.CWProjectCase;
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor;
import de.brilaro.cewe.cewefotowelt.ActivityCeweFotowelt;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.UIS_EditorPhotobook;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.UIS_EditorCard;
import de.brilaro.cewe.cewefotowelt.ui.task.editor.UIS_EditorPoster;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.UIS_MainStart;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.debug.UIS_Development;
import de.brilaro.cewe.postcard.CWProjectPostcard;
import de.brilaro.cewe.poster.CWProjectPoster;
import de.brilaro.cewe.poster.CWProjectWallDeco;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.calendar.CWProjectCalendar;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectPPM;
import de.brilaro.cewe.project.DTOrderInformation;
import de.brilaro.cewe.resources.ArticleCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import std.Procedure;
import std.datasource.DataSourcePool;

/**
 * What this app decides for its products: the start screen, the editor of each project type
 * (photo books, posters and wall decorations, greeting cards, postcards, calendars, advent calendars, the list of prints), the photo book assistant, and the
 * screens after the checkout.
 */
public class ProjectSpecificsFotowelt implements ProjectSpecifics.IProjectSpecifics {

    /** The origin of the projects this app makes, as the workspace records it. */
    static final String PROJECT_ORIGIN = "fotowelt";

    /**
     * Narrows the library controller to this app's UIController, which the app's own screens need.
     * The cast throws ClassCastException for a controller of any other class, so these paths
     * expect the app's controller.
     */
    private static de.brilaro.cewe.cewefotowelt.ui.UIController app(UIController<?> controller) {
        return (de.brilaro.cewe.cewefotowelt.ui.UIController) controller;
    }

    @Override
    public void switchToUISStart(UIStates.UIDirection direction, UIController<?> controller, String reason) {
        UIStates.setGoing(direction, controller, () -> {
            final UIS_MainStart start = new UIS_MainStart(app(controller));
            if (direction == UIStates.UIDirection.Backward) {
                // reached by going back, the start screen is the root, also where it stood on the back stack more than once
                controller.getBackStack().clear();
            }
            return start;
        });
    }

    @Override
    public void switchToUISDevelopment(UIStates.UIDirection direction, UIController<?> controller) {
        UIStates.setGoing(direction, controller, () -> new UIS_Development(app(controller)));
    }

    @Override
    public void switchToUIS(UIStates.UIDirection direction, UIController<?> controller, String reason, CWProject<?> project, boolean isNew) {
        // First match wins. A book goes through switchToUISPhotobook. Posters and wall decorations
        // share the poster editor. Prints open a list rather than an editor. Advent calendars are
        // tested before other calendars, so only the remaining calendars get the general calendar
        // editor. Postcards go through switchToUISPostcard with showAddress false.
        if (project instanceof CWProjectBook) {
            switchToUISPhotobook(direction, controller, reason, project, isNew);
        } else if (project instanceof CWProjectPoster || project instanceof CWProjectWallDeco) {
            // The poster and card editors are this app's classes and get app(controller); the
            // library editors for prints, calendars and postcards take the library controller as
            // it is.
            UIStates.setGoing(direction, controller, () -> new UIS_EditorPoster(app(controller), project.getDisplayName(), project, isNew));
        } else if (project instanceof CWProjectCard) {
            UIStates.setGoing(direction, controller, () -> new UIS_EditorCard(app(controller), project.getDisplayName(), project, isNew));
        } else if (project instanceof CWProjectAbstractPrints) {
            UIStates.setGoing(direction, controller, () -> new UIS_PrintList<>(controller, (CWProjectAbstractPrints) project));
        } else if (project instanceof CWProjectAdventCalendar) {
            UIStates.setGoing(direction, controller, () -> new UIS_EditorAdventCalendar(controller, project.getDisplayName(), project, isNew));
        } else if (project instanceof CWProjectCalendar) {
            UIStates.setGoing(direction, controller, () -> new UIS_EditorCalendar<>(controller, project.getDisplayName(), project, isNew));
        } else if (project instanceof CWProjectPostcard) {
            switchToUISPostcard(direction, controller, reason, project, isNew, false);
        } else {
            // Any project class not matched above ends here, and the caller gets an exception
            // naming that class.
            throw new IllegalArgumentException("this app has no editor for " + project.getClass().getName());
        }
    }

    @Override
    public void switchToUISPostcard(UIStates.UIDirection direction, UIController<?> controller, String reason, CWProject<?> project, boolean isNew, boolean showAddress) {
        // showAddress goes straight to the postcard editor; switchToUIS always passes false here.
        UIStates.setGoing(direction, controller, () -> new UIS_EditorPostcard<>(controller, project.getDisplayName(), project, isNew, showAddress));
    }

    @Override
    public void switchToUISPhotobook(UIStates.UIDirection direction, UIController<?> controller, String reason, CWProject<?> book, boolean isNew) {
        UIStates.setGoing(direction, controller, () -> new UIS_EditorPhotobook(app(controller), book.getDisplayName(), book, isNew));
    }

    @Override
    public void switchToUISPhotobookTitle(UIStates.UIDirection direction, UIController<?> controller, InfoAssistent assistent) {
        UIStates.setGoing(direction, controller, () -> new UIS_AssistentTitlePB(controller, assistent));
    }

    @Override
    public void switchToPhotobookStyleChooser(UIController<?> controller, InfoAssistent assistent) {
        // Unlike the other switches, this one takes no direction and always goes forward.
        UIStates.setGoingForward(controller, () -> new UIS_AssistentStylePB_V2(controller, assistent));
    }

    @Override
    public void switchToUISPriceList(UIStates.UIDirection direction, UIController<?> controller, String reason, List<PriceListCategories> categories, ArticleCategory preselected, Integer articleId) {
        // The price list is its own activity, started from the controller's context; only the
        // categories and the preselected category are handed to it.
        PricelistActivity.launch(controller.getContext(), categories, preselected);
    }

    @Override
    public void switchToUISOrderSuccess(UIStates.UIDirection direction, UIController<?> controller, String reason, XTCIFulfillmentProcessor.PurchaseResult purchaseResult,
                                        Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIds, String session, List<String> orderIds) {
        UIStates.setGoing(direction, controller, () -> new UIS_OrderSuccess(controller, reason, purchaseResult, orderInformationToProjectIds, session, orderIds));
    }

    /**
     * Brings the app's activity to the front again, which then starts at the start screen, and
     * ends the checkout activity.
     */
    @Override
    public void backToStartAfterCheckout(Activity activity, AbsActivityCewe.TabStrategy tabStrategy) {
        final Intent intent = new Intent(activity, ActivityCeweFotowelt.class);
        // CLEAR_TOP together with SINGLE_TOP finishes the activities above an existing instance of
        // the app's activity and delivers this intent to that instance, instead of stacking a new
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // These two extras tell the activity that it returns from a checkout and which tab
        // strategy to apply to its saved tab state.
        intent.putExtra(AbsActivityCewe.INTENT_START_AFTER_CHECKOUT, Boolean.TRUE);
        intent.putExtra(AbsActivityCewe.INTENT_CLEAR_TAB_STATE, tabStrategy);
        activity.startActivity(intent);
        // The calling activity is finished only after the intent is sent, so the app's activity
        // comes to the front in its place.
        activity.finish();
    }

    @Override
    public ProjectCheck getProjectCheck(Context context, CWProject<?> project) {
        // Cases are tested first, then PPM projects, then prints; the first matching type picks
        // the check.
        if (project instanceof CWProjectCase) {
            return new ProjectCheckCase(context, (CWProjectCase) project);
        }
        if (project instanceof CWProjectPPM) {
            return new ProjectCheckPPMDefault((CWProjectPPM<?>) project);
        }
        if (project instanceof CWProjectAbstractPrints) {
            return new ProjectCheckAbstractPrints((CWProjectAbstractPrints) project);
        }
        throw new IllegalArgumentException("no project check for " + project.getClass().getName());
    }

    @Override
    public void showProjectIssues(Context context, CWProject<?> project, List<Issue> issues, Procedure<List<Issue>> onIssuesAction, Runnable onSuccess, Runnable onCancel) {
        // Prints and phone cases have their own issue dialogs; every other project goes to the PPM
        // dialog without a further type check.
        if (project instanceof CWProjectAbstractPrints) {
            ProjectCheckDialogPrints.showIssues(context, issues, onIssuesAction, onSuccess, onCancel);
            return;
        }
        if (project instanceof CWProjectCase) {
            ProjectCheckDialogCase.showIssues(context, project, issues, onIssuesAction, onSuccess, onCancel);
            return;
        }
        ProjectCheckDialogPPM.showIssues(context, project, issues, onIssuesAction, onSuccess, onCancel);
    }

    /**
     * A photo book made with a design style needs the style's previews and fonts; they are
     * fetched into the downloadable content's cache.
     */
    @Override
    public void downloadRequirements(UIController<?> controller, CWProject<?> project) throws Throwable {
        // Only a book with a present model and a non-null design style needs a download; any other
        // project returns at once. Failures from the download reach the caller, since the method
        // declares Throwable.
        if (project instanceof CWProjectBook && ((CWProjectBook) project).getModel().isPresent()) {
            final String style = ((CWProjectBook) project).getModel().get().getDesignStyle();
            if (style != null) {
                UtilPhotobook.downloadRequirements(controller, style);
            }
        }
    }

    @Override
    public View createDfmOrderCodeView(Activity activity, Map<DTOrderInformation.CWOrderInfomation, Set<String>> orderInformationToProjectIds, Runnable onNext) {
        return DfmOrderManager.createOrderCodeView(activity, orderInformationToProjectIds, onNext);
    }

    /**
     * The articles of the categories whose projects this app makes: those of its products.
     */
    @Override
    public List<Integer> getSupportedArticles(Context context, ArticleCategory... categories) {
        // Collects article ids across all the given categories with no duplicates, in the order
        // first seen. For example, if the provider yields 3, 5, 3 and 7, the result is [3, 5, 7].
        // The contains check scans the list, so each id costs a pass over what is already
        // collected.
        final List<Integer> articles = new ArrayList<>();
        for (Integer articleId : AbsApplicationCewe.getCeweResourcesInMain(context).getArticleProvider().getArticlesByCategories(categories)) {
            if (!articles.contains(articleId)) {
                articles.add(articleId);
            }
        }
        return articles;
    }

    @Override
    public String getArticleTitle(Context context, int articleId) {
        return AbsApplicationCewe.getCeweResourcesInMain(context).getArticleProvider().getName(articleId);
    }

    @Override
    public String getProjectOrigin(UIController<?> controller) {
        // Every project gets the same origin, whatever controller asks.
        return PROJECT_ORIGIN;
    }

    /**
     * This app's products show as their first group: the cover of a book, the front of a poster
     * or an advent calendar; a postcard shows both its sides; prints as their first prints, stacked.
     * Without a render engine, one is made on the project's photos.
     */
    @Override
    public IProductPreviewEngine createProductPreviewEngine(UIController<?> controller, PRE_Cewe engineRenderPreview, CWProject<?> project) {
        // A renderer that is passed in is reused and pointed at this project by setProject below.
        // Without one, a new renderer draws from the controller's engine graphics and from one
        // pool that merges the global VFS sources with the project's own data sources. Its areas
        // come from the project.
        PRE_Cewe renderer = engineRenderPreview;
        if (renderer == null) {
            final ImageController images = ImageController.create(controller.getGraphicsForEngines(),
                    DataSourcePool.merge(controller.getGlobalVFSPool(), project.getDSPool()));
            renderer = new PRE_Cewe(controller, images, AreaHelper.CreateWithProject(project), null);
        }
        renderer.setProject(project);
        // Postcards and prints get their own preview engines; every other project type falls
        // through to FirstGroupPreviewEngine.
        if (project instanceof CWProjectPostcard) {
            return new PPE_CewePostcard<>(controller, renderer);
        }
        if (project instanceof CWProjectAbstractPrints) {
            return new PPE_CewePrint(controller, renderer, (CWProjectAbstractPrints) project);
        }
        return new FirstGroupPreviewEngine(renderer);
    }

    /**
     * Draws a product as the render engine draws its first group.
     */
    private static final class FirstGroupPreviewEngine extends PPE_Cewe {

        /**
         * Only stores the renderer in the inherited field; how the preview is drawn is left to
         * PPE_Cewe.
         */
        FirstGroupPreviewEngine(PRE_Cewe engineRenderPreview) {
            mEngineRenderPreview = engineRenderPreview;
        }
    }
}
