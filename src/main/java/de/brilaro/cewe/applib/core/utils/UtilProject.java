package de.brilaro.cewe.applib.core.utils;

import android.content.Context;
import android.graphics.Bitmap;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.dialogs.WaitingDialog;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.editor.projectengine.tasks.IProductPreviewEngine;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.AreaIssue;
import de.brilaro.cewe.applib.core.ui.task.prjcheck.issues.base.Issue;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.ArticleCategory;
import de.brilaro.cewe.resources.ArticleProvider;
import de.brilaro.cewe.wdyppm.v1.Group;
import de.brilaro.cewe.wdyppm.v1.PlaneType;
import de.brilaro.cewe.wdyppm.v1.ProjectDocument;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.log.Log;
import de.brilaro.projectmanager.meta.DTProjectStatus;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.slf4j.LoggerFactory;

import std.ExceptionalProcedure;
import std.None;
import std.Optional;
import std.Procedure;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * What the screens do with a project as a whole: name and create it, open it in its editor, check
 * it before it goes into the cart, and keep its preview.
 */
public final class UtilProject {

    /**
     * The product lines whose every page is a product of its own (each print is one).
     */
    private static final Set<ArticleCategory> PAGE_IS_PRODUCT = EnumSet.of(ArticleCategory.Photoprint,
            ArticleCategory.InstantPrint, ArticleCategory.PrintCreative);

    private static final int PREVIEW_JPEG_QUALITY = 90;

    /**
     * The issues the user chose to fix from the project check; the editor opened next shows them.
     */
    private static volatile List<Issue> sPendingProjectIssues = Collections.emptyList();

    private UtilProject() {
    }

    /**
     * @return the name of a new project: the day it is created, in the user's date format
     */
    public static String getProjectName(Context context) {
        final DateFormat df = android.text.format.DateFormat.getDateFormat(context);
        return context.getString(R.string.sc_created_at, df.format(new Date()));
    }

    /**
     * Creates a project of the type in the workspace, lets init fill it (it saves the project), and
     * opens it in the editor of its product. The work runs in the background behind a waiting
     * dialog; a project whose init fails is removed again and the error shown.
     */
    public static <P extends CWProject> void goToEditor(Class<P> type, Context context, String projectName,
                                                        ExceptionalProcedure<P, Throwable> init) {
        final UIController<?> controller = UIController.getInstance(context);
        Forked.fork(() -> {
            final WaitingDialog dialog = new WaitingDialog(context, true, Thread.currentThread());
            P project = null;
            try {
                final CWWorkspace workspace = AbsApplicationCewe.getWorkspace(context);
                project = workspace.create(type, projectName, DTProjectStatus.ProjectStatus.Normal).get();
                init.apply(project);
                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
                final P created = project;
                main.run(() -> ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, controller,
                        "new project", created, true));
            } catch (Throwable e) {
                if (project != null) {
                    removeProject(context, project);
                }
                if (!(e instanceof InterruptedException)) {
                    Log.e(UtilProject.class, e);
                    main.run(() -> Dlg.fixShowError(context, e, Optional.none()));
                }
            } finally {
                dialog.release();
            }
        });
    }

    private static void removeProject(Context context, CWProject<?> project) {
        try {
            AbsApplicationCewe.getWorkspace(context).remove(project.getId()).logErr();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Checks the project in the background behind a waiting dialog. Without issues onSuccess runs;
     * else the issues are shown, and the user may go on (onSuccess, if no issue is critical), cancel
     * (onCancel, also when the check is cancelled) or fix the issues of a page: onIssuesAction then
     * gets the area issues to fix, those of the chosen page first. Every callback runs on the main
     * thread and may be null.
     */
    public static void runProjectCheck(Context context, CWProject<?> project, Procedure<List<AreaIssue>> onIssuesAction,
                                       Runnable onSuccess, Runnable onCancel) {
        WaitingDialog.forProgressRunnable(context, true, context.getString(R.string.check_project), progress -> {
            final List<Issue> issues;
            try {
                issues = ProjectSpecifics.getProjectCheck(context, project).check(progress);
            } catch (InterruptedException e) {
                main.run(() -> runIfSet(onCancel));
                return;
            }
            if (issues == null || issues.isEmpty()) {
                main.run(() -> runIfSet(onSuccess));
                return;
            }
            final Procedure<List<Issue>> onFix = onIssuesAction == null ? null : selected -> {
                List<AreaIssue> areaIssues = getAreaIssues(selected);
                if (areaIssues.isEmpty()) {
                    areaIssues = getAreaIssues(issues);
                }
                if (!areaIssues.isEmpty()) {
                    onIssuesAction.apply(areaIssues);
                }
            };
            main.run(() -> ProjectSpecifics.showProjectIssues(context, project, issues, onFix, onSuccess, onCancel));
        });
    }

    private static List<AreaIssue> getAreaIssues(List<Issue> issues) {
        final List<AreaIssue> areaIssues = new ArrayList<>();
        for (Issue issue : issues) {
            if (issue instanceof AreaIssue) {
                areaIssues.add((AreaIssue) issue);
            }
        }
        return areaIssues;
    }

    private static void runIfSet(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Puts the project into the shopping cart (once) and keeps the cart.
     */
    public static void addProjectToCart(Context context, CWProject<?> project) {
        try {
            AbsApplicationCewe.getMCart(context).addProject(project.getId());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while waiting for the cart", e);
        }
    }

    /**
     * Keeps the issues the user chose to fix from the project check, for the editor opened next.
     */
    public static void setPendingProjectIssues(Context context, List<Issue> issues) {
        sPendingProjectIssues = issues == null ? Collections.emptyList() : new ArrayList<>(issues);
    }

    /**
     * @return the issues kept by {@link #setPendingProjectIssues}, which are forgotten then
     */
    public static List<Issue> takePendingProjectIssues(Context context) {
        final List<Issue> issues = sPendingProjectIssues;
        sPendingProjectIssues = Collections.emptyList();
        return issues;
    }

    /**
     * @return the entry of the project in the workspace's project index (name, type, articles,
     *         orders...), or null when the index has none
     */
    public static DTO getProjectMetaData(Context context, String projectId) throws InterruptedException {
        final Result<DataSource, DSErr> index = AbsApplicationCewe.getWorkspace(context).getIndex();
        if (index.hasErr()) {
            LoggerFactory.getLogger(UtilProject.class).error("cannot read the project index: {}", index.getErr());
            return null;
        }
        final Result<DTO, DSErr> entry = DS.get(index.get(), Id.create(index.get().getId(), projectId));
        return entry.isOk() ? entry.get() : null;
    }

    /**
     * @return whether the product consists of one page only (a poster, a case...): its document has
     *         a single group, and that group is no double page
     */
    public static boolean isProductWithOnlyOnePage(CWProject<?> project) {
        final Object model = project.getModel().asNullable();
        if (!(model instanceof ProjectDocument)) {
            return false;
        }
        final List<Group> groups = ((ProjectDocument) model).getGroups();
        return groups.size() == 1
                && !(groups.get(0).hasPlane(PlaneType.LeftPageCut) && groups.get(0).hasPlane(PlaneType.RightPageCut));
    }

    /**
     * @return whether each page of the project is a product of its own, as each print of a prints
     *         project is
     */
    public static boolean isPageAProduct(CWProject<?> project) {
        final ArticleProvider provider = project.getCWResources().getArticleProvider();
        for (int articleId : project.getArticleIds()) {
            try {
                for (ArticleCategory category : provider.getArticleCategories(articleId)) {
                    if (PAGE_IS_PRODUCT.contains(category)) {
                        return true;
                    }
                }
            } catch (EntityNotFoundException e) {
                // an article the resources don't hold tells nothing
            }
        }
        return false;
    }

    /**
     * Renders the preview of the product at the size and keeps it as the project's teaser image
     * ({@link CWProject#EXTRA_IMAGE_TEASER_ID}), which the workspace and the cart show.
     */
    public static void savePreview(IProductPreviewEngine engine, CWProject<?> project, int width, int height) throws InterruptedException {
        final AndroidBitmap bitmap = AndroidBitmap.create(width, height);
        // a JPEG keeps no transparency: what the product leaves free shows as white paper
        bitmap.eraseColor(android.graphics.Color.WHITE);
        try {
            engine.render(AndroidGraphics.getInstance().createCanvas(bitmap), width, height);
            final Result<None, DSErr> written = DS.write(project.getData(),
                    Path.create(CWProject.EXTRA_IMAGE_FOLDER_ID, CWProject.EXTRA_IMAGE_TEASER_ID), out -> {
                        bitmap.unwrap().compress(Bitmap.CompressFormat.JPEG, PREVIEW_JPEG_QUALITY, out);
                        return Result.none();
                    });
            if (written.hasErr()) {
                LoggerFactory.getLogger(UtilProject.class).warn("preview of {} not kept: {}", project.getId(), written.getErr());
            }
        } finally {
            bitmap.destroy();
        }
    }
}
