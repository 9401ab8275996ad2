/*
 * Builds a developer screen whose content is a ViewBastel; the constructor hands that view one
 * callback per action, and nothing runs until the view fires one. Most project actions run the
 * same pipeline: create a project in the workspace on a limited background executor, initialise
 * it, then on the main executor either switch forward into its editor or show an exception dialog.
 * The two editor shortcuts load the workspace index, run a sorted query over it, and on the first
 * reload preload a filtered project list and open a workspace flow on it. The remaining actions
 * switch to other states, open dialogs or write diagnostics to the log, and onActivityResult
 * reacts to one request code.
 */
package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;

import de.brilaro.android.core.app2.WDYApplication;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.cewe.adventcalendar.CWProjectAdventCalendar;
import de.brilaro.cewe.applib.core.AbsActivityCewe;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.modules.CWMWorkspace;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.appsetup.SetupProgress;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.UIS_CheckoutExpress;
import de.brilaro.cewe.applib.core.ui.task.developercfg.ViewManagementConsole;
import de.brilaro.cewe.applib.core.ui.task.info.licenses.license.InfoBundle;
import de.brilaro.cewe.applib.core.ui.task.locfinder.LocationFinder;
import de.brilaro.cewe.applib.core.ui.task.locfinder.LocationFinderFactory;
import de.brilaro.cewe.applib.core.ui.task.locfinder.LocationQuery;
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.PriceListCategories;
import de.brilaro.cewe.applib.core.ui.task.shoppingcart.UIS_Shoppingcart;
import de.brilaro.cewe.applib.core.ui.task.startscreen.debug.AbsUISDevelopment;
import de.brilaro.cewe.applib.core.ui.task.workspace.ProjectListDataProviderForWorkspace;
import de.brilaro.cewe.applib.core.ui.task.workspace.UIS_EasyWorkspaceFlow;
import de.brilaro.cewe.applib.core.ui.task.workspace.UIS_Workspace;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.utils.DesignCategory;
import de.brilaro.cewe.book.CWProjectBook;
import de.brilaro.cewe.calendar.CWProjectCalendar;
import de.brilaro.cewe.calendar.CalendariumSettings;
import de.brilaro.cewe.card.CWProjectCard;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.service.ServicePrefetchDLC;
import de.brilaro.cewe.cewefotowelt.ui.UIController;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards.design_chooser.UIS_DesignChooser;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.cards.design_chooser.ViewDesignChooser;
import de.brilaro.cewe.photoscreen.CWProjectPhotoscreen;
import de.brilaro.cewe.postcard.CWProjectPostcard;
import de.brilaro.cewe.poster.CWProjectPoster;
import de.brilaro.cewe.poster.CWProjectWallDeco;
import de.brilaro.cewe.printcreative.CWProjectPrintCreative;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.resources.CWResources;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.designstyle.V2.model.DesignStyleV2;
import de.brilaro.cewe.resources.designstyle.V2.util.UtilDownload;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.cewe.resources.provider.designsprovider.DesignsProvider;
import de.brilaro.cewe.svg_designs.Design;
import de.brilaro.cewe.wdyppm.v1.UtilWDYPPM;
import de.brilaro.cewe.xtci.CWMXTCIService;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;
import de.brilaro.projectmanager.meta.DTProjectStatus;
import de.brilaro.wacom.model.Drawing;
import de.brilaro.wacom.model.PenSettings;
import de.brilaro.wacom.ui.DrawingAreas;
import de.brilaro.wacom.ui.DrawingToolbar;
import de.brilaro.wacom.ui.IDrawingArea;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import std.Lang;
import std.Optional;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.concurrent.TaskWithProgress;
import std.datasource.AsyncIterator;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;
import std.datasource.abstractions.ds.DSQuery;
import std.services.ServiceContainer;

/**
 * Development state built on AbsUISDevelopment; it also implements AbsActivityCewe.ResultReceiver,
 * which is how activity results arrive in onActivityResult below.
 */
public class UIS_Development extends AbsUISDevelopment implements AbsActivityCewe.ResultReceiver {

    /**
     * onActivityResult acts only on results carrying this request code; results with any other
     * code fall through without effect.
     */
    private final int ADDRESS_REQUEST_CODE = 1;

    /**
     * The development screen again from the back stack (e.g. back from an editor opened here).
     */
    public UIS_Development(UIController controller, Bundle state) throws SwitchingException {
        // The saved bundle is never read: the screen is rebuilt exactly as on first entry by
        // delegating to the single-argument constructor.
        this(controller);
    }

    public UIS_Development(final UIController controller) throws SwitchingException {
        // The superclass must be set up first, because everything below relies on state it
        // provides, such as mController and mContext.
        super(controller);

        // Ends any running setup progress operation before this screen installs its own content.
        SetupProgress.stopOperation();

        // Every action below is registered on this one view; each Runnable or lambda is only
        // stored here and runs later when the view invokes it.
        final ViewBastel bastel = new ViewBastel(controller);
        setContentView(bastel);

        // Deliberately fails a background job: the Callable submitted to GCD always throws.
        // Preparing the future and attaching it through the controller's future manager routes
        // that exception into the future manager's handling, which is what this action exercises.
        bastel.setActionCrashFuture(new Runnable() {
            @Override
            public void run() {

                mController.getFutureManager()
                        .prepare(GCD.submit("crash provoke", new Callable<Object>() {
                            @Override
                            public Object call() throws Exception {
                                throw new RuntimeException("provoked crash");
                            }
                        }))
                        .attach();
            }
        });

        bastel.setActionShowServiceDialog(new Runnable() {
            @Override
            public void run() {
                // Opens the management console as a dialog on top of the current state instead of
                // switching state.
                ViewManagementConsole.showAsDialog(controller);
            }
        });

        bastel.setActionWorkspace(() -> {
            // UIController is written out in full because the name collides with the imported
            // UIController of this app package; the ServiceProjects class and the UIS_Workspace
            // constructor reference are passed so UIStates can build the workspace state when
            // switching forward.
            UIStates.setGoingForward(getController(), de.brilaro.cewe.applib.core.ui.UIController.class, ServiceProjects.class, UIS_Workspace::new);
        });

        // The assistant action is registered with a Runnable whose body is empty, so triggering it
        // changes nothing.
        bastel.setActionAssistent(new Runnable() {
            @Override
            public void run() {
            }
        });

        bastel.setActionLocFinder(new Runnable() {
            @Override
            public void run() {
                // The boolean false is passed unchanged to showDialogSelectStore. The first lambda
                // is called with the finder: it reads the configuration of the CWMXTCIService
                // module, builds a store query from it and starts the search; the method reference
                // receives the outcome.
                LocationFinderFactory
                        .getInstance().showDialogSelectStore(getContext(), false, (finder) -> {
                            CWMXTCIService ci = getController().getCEWE().getModule(CWMXTCIService.class);
                            LocationQuery q = LocationQuery.queryStores(ci.getConfigurationAbstraction());
                            finder.search(q);
                        }, this::onStoreSelected);
            }

            // Only logs the choice; next carries the selected store or is empty, and the canceled
            // flag is not read here.
            private void onStoreSelected(final Optional<de.brilaro.cewe.xtci.model.StoreLocation> next, final boolean canceled) {
                LoggerFactory.getLogger(getClass()).info("selected {}", next);
            }
        });

        bastel.setActionCart(new Runnable() {
            @Override
            public void run() {
                // The shopping cart state is constructed inside switchState, so a failure while
                // building it surfaces as a SwitchingException during the switch instead of in
                // this click handler.
                setGoingForward(new OnSwitchState() {
                    @Override
                    public AbsUserInterfaceState switchState() throws SwitchingException {
                        return new UIS_Shoppingcart(controller);
                    }
                });
            }
        });

        // Shortcut into the postcard editor flow: it needs the workspace index first, then at
        // least one project with Normal status, and only then builds a filtered project list to
        // open.
        bastel.setActionEditorPostcard(new Runnable() {
            @Override
            public void run() {
                // Fetched on the main thread and captured by every nested callback, including the
                // project list provider created once the iterator reports a reload.
                final CWWorkspace workspace = controller.getCEWE().getModule(CWMWorkspace.class).getWorkspace();

                // Loading the index is asynchronous; progress values are only printed, through the
                // main executor.
                final TaskWithProgress<DataSource, Float> task = workspace.getIndexAsync();
                task.withProgress(Exec.inMain(), (res, progress) -> Lang.println("{} ", progress));

                // Runs on the main executor. An error shows the exception dialog; a success builds
                // the query. If the result is neither an error nor ok, nothing is done and the
                // callback still completes with Result.none().
                task.whenDone(Exec.inMain(), (res) -> {
                    if (res.hasErr()) {
                        DefaultFutureManager.showExceptionDialog(mContext, res.getErr(), null, null, null);
                    } else if (res.isOk()) {
                        final DataSource dataSource = res.get();
                        // Results are ordered by last modification, oldest first, so the query's
                        // order follows DTLastMod ascending.
                        final DSQuery.SortingBuilder sorting = DSQuery.SortingBuilder.declare();
                        sorting.sortBy(DTLastMod.class, DSQuery.SortingDirection.Ascending);
                        // The query selects all projections and keeps only projects whose
                        // DTProjectStatus is Normal; the iterator reports its callbacks on the
                        // main executor.
                        final AsyncIterator<CWProject> it = AsyncIterator.withEntries(Exec.inMain(), dataSource,
                                DSQuery.Query.create(DSQuery.ProjectionBuilder.all(),
                                        DSQuery.FilterBuilder.declare().where(DTProjectStatus.class).is(DTProjectStatus.ProjectStatus.Normal).finish(),
                                        sorting.finish()
                                )
                        );
                        // Inside this lambda, this still refers to the enclosing anonymous
                        // Runnable, because lambdas do not rebind this; that Runnable is what the
                        // observer's constructor receives.
                        it.registerDataSetObserver(new AsyncIterator.DataSetObserver<CWProject, DSErr>(this) {

                            @Override
                            protected void onReloaded(long size) {
                                // With no Normal projects in the index the shortcut stops
                                // silently: no provider, no navigation and no message.
                                if (size == 0) {
                                    return;
                                }

                                // lets jump directly into the first found edit mode

                                List<ProjectListDataProviderForWorkspace.FilterState> filters = new ArrayList<>();
                                // The filter list always holds Lesezeichen and APP_Type_Postcard;
                                // DevicetypeTablet is added only when WDYApplication.DEBUG is set,
                                // so a debug build preloads with three filters and any other build
                                // with two.
                                filters.add(ProjectListDataProviderForWorkspace.FilterState.Lesezeichen);
                                filters.add(ProjectListDataProviderForWorkspace.FilterState.APP_Type_Postcard);
                                if (WDYApplication.DEBUG) {
                                    filters.add(ProjectListDataProviderForWorkspace.FilterState.DevicetypeTablet);
                                }
                                // The provider is built over the same workspace, with the project
                                // origin taken from the controller, the filter list and a null
                                // last argument.
                                ProjectListDataProviderForWorkspace provider = new ProjectListDataProviderForWorkspace(workspace, ProjectSpecifics.getProjectOrigin(controller), filters, null);
                                // Declared with the raw TaskWithProgress type, so the progress and
                                // completion lambdas receive untyped values.
                                TaskWithProgress t = provider.preloadAsync();
                                t.withProgress(Exec.inMain(), (task, prog) -> {
                                    Lang.println("{}", prog);
                                });
                                // The preload result is not inspected: once the preload finishes,
                                // the easy workspace flow for CWProjectPostcard is built on the
                                // provider and switched to going forward.
                                t.whenDone(Exec.inMain(), (preloaded) -> {
                                    UIS_EasyWorkspaceFlow<CWProjectPostcard> uis = new UIS_EasyWorkspaceFlow<CWProjectPostcard>(controller, "coming from bastel", provider, CWProjectPostcard.class);
                                    ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, controller,
                                            "clicking on bastelmenu", uis);
                                    return Result.none();
                                });

                                return;
                            }

                            // Of the observer callbacks only onReloaded acts; reload start,
                            // errors, invalidation and incremental updates are all ignored.
                            @Override
                            protected void onReloading() {

                            }

                            @Override
                            protected void onError(DSErr someErrorType) {

                            }

                            @Override
                            protected void onInvalidated() {

                            }

                            @Override
                            protected void onUpdated(int countOfAffectedEntries, boolean append) {

                            }
                        });
                        // The iterator is given Long.MAX_VALUE as its index, and update() is
                        // called only after the observer is registered, so the observer is already
                        // in place for whatever the iterator reports.
                        it.provideIndex(Long.MAX_VALUE);
                        it.update();

                    }

                    // The index callback completes with an empty result in both branches.
                    return Result.none();
                });
            }
        });

        // Same pipeline as the postcard shortcut, differing only in the type filter and in the
        // project class the flow is typed on.
        bastel.setActionEditorBook(new Runnable() {
            @Override
            public void run() {
                final CWWorkspace workspace = controller.getCEWE().getModule(CWMWorkspace.class).getWorkspace();

                final TaskWithProgress<DataSource, Float> task = workspace.getIndexAsync();
                task.withProgress(Exec.inMain(), (res, progress) -> Lang.println("{} ", progress));

                task.whenDone(Exec.inMain(), (res) -> {
                    if (res.hasErr()) {
                        DefaultFutureManager.showExceptionDialog(mContext, res.getErr(), null, null, null);
                    } else if (res.isOk()) {
                        final DataSource dataSource = res.get();
                        final DSQuery.SortingBuilder sorting = DSQuery.SortingBuilder.declare();
                        sorting.sortBy(DTLastMod.class, DSQuery.SortingDirection.Ascending);
                        final AsyncIterator<CWProject> it = AsyncIterator.withEntries(Exec.inMain(), dataSource,
                                DSQuery.Query.create(DSQuery.ProjectionBuilder.all(),
                                        DSQuery.FilterBuilder.declare().where(DTProjectStatus.class).is(DTProjectStatus.ProjectStatus.Normal).finish(),
                                        sorting.finish()
                                )
                        );
                        it.registerDataSetObserver(new AsyncIterator.DataSetObserver<CWProject, DSErr>(this) {

                            @Override
                            protected void onReloaded(long size) {
                                if (size == 0) {
                                    return;
                                }

                                // lets jump directly into the first found edit mode

                                List<ProjectListDataProviderForWorkspace.FilterState> filters = new ArrayList<>();
                                filters.add(ProjectListDataProviderForWorkspace.FilterState.Lesezeichen);
                                // The book type filter replaces the postcard one; Lesezeichen and
                                // the debug-only tablet filter are added exactly as in the
                                // postcard shortcut.
                                filters.add(ProjectListDataProviderForWorkspace.FilterState.APP_Type_Book);
                                if (WDYApplication.DEBUG) {
                                    filters.add(ProjectListDataProviderForWorkspace.FilterState.DevicetypeTablet);
                                }
                                ProjectListDataProviderForWorkspace provider = new ProjectListDataProviderForWorkspace(workspace, ProjectSpecifics.getProjectOrigin(controller), filters, null);
                                TaskWithProgress t = provider.preloadAsync();
                                t.withProgress(Exec.inMain(), (task, prog) -> {
                                    Lang.println("{}", prog);
                                });
                                t.whenDone(Exec.inMain(), (preloaded) -> {
                                    // The flow is typed on CWProjectBook, matching the
                                    // APP_Type_Book filter used for the preload.
                                    UIS_EasyWorkspaceFlow<CWProjectBook> uis = new UIS_EasyWorkspaceFlow<CWProjectBook>(controller, "coming from bastel", provider, CWProjectBook.class);
                                    ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, controller,
                                            "clicking on bastelmenu", uis);
                                    return Result.none();
                                });

                                return;
                            }

                            @Override
                            protected void onReloading() {

                            }

                            @Override
                            protected void onError(DSErr someErrorType) {

                            }

                            @Override
                            protected void onInvalidated() {

                            }

                            @Override
                            protected void onUpdated(int countOfAffectedEntries, boolean append) {

                            }
                        });
                        it.provideIndex(Long.MAX_VALUE);
                        it.update();

                    }

                    return Result.none();
                });
            }
        });

        bastel.setActionStartScreen(new Runnable() {
            @Override
            public void run() {
                // Switches forward to the start screen through ProjectSpecifics, passing a label
                // string along with the direction and controller.
                ProjectSpecifics.switchToUISStart(UIStates.UIDirection.Forward, controller, "new Startscreen");
            }
        });

        bastel.setActionOldStartScreen(new Runnable() {
            @Override
            public void run() {
                // Only shows a toast; there is no state switch for this action.
                Toast.makeText(getContext(), "Already removed! :O", Toast.LENGTH_LONG).show();
            }
        });

        bastel.setActionNewPostcard52(new Runnable() {
            @Override
            public void run() {
                // The project name is today's date in the device's locale date format, inserted
                // into the sc_created_at string resource.
                DateFormat df = android.text.format.DateFormat.getDateFormat(mContext);
                final String pname = getRString(R.string.sc_created_at, df.format(new Date()));

                // The whole create-and-initialise sequence runs on the limited background executor
                // and reports Float progress. A failing workspace.create passes its DSErr straight
                // through, while any exception from initEmpty is caught and converted with
                // DSErr.auto, so the task always completes with a Result instead of throwing.
                final TaskWithProgress<CWProjectPostcard, Float> task = TaskWithProgress.create(Exec.inLimitedBackground(), Float.class, (ctx) -> {
                    CWWorkspace workspace = getCEWE().getModule(CWMWorkspace.class).getWorkspace();
                    Result<CWProjectPostcard, DSErr> ppos = workspace
                            .create(CWProjectPostcard.class, pname, DTProjectStatus.ProjectStatus.Normal);
                    if (ppos.isOk()) {
                        CWProjectPostcard p = ppos.get();
                        try {
                            // initEmpty receives the numeric argument as written, the same
                            // date-based name, and null for its last two parameters.
                            p.initEmpty(8838, pname, null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Result.err(DSErr.auto(e));
                        }
                        return Result.ok(p);
                    }

                    return Result.err(ppos.getErr());
                });
                // Progress values are printed on the main executor and are not shown to the user.
                task.withProgress(Exec.inMain(), (ptask, progress) -> {
                    Lang.println("{} ", progress);
                    return;
                });
                // Completion also runs on the main executor. Success switches forward into the new
                // project with the boolean true; failure shows the exception dialog with a dismiss
                // listener whose body is empty, so closing the dialog leaves the user on this
                // screen.
                task.whenDone(Exec.inMain(), (wyp) -> {
                    if (wyp.isOk()) {
                        ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, controller,
                                "clicking on bastelmenu", wyp.get(), true);

                    } else {
                        DefaultFutureManager.showExceptionDialog(mContext, wyp.getErr(), null, null, new de.brilaro.android.core.ui.dialogs.Dialog.ListenerOnDismiss() {
                            @Override
                            public void onDismiss(de.brilaro.android.core.ui.dialogs.Dialog dialog, boolean cancelled) {

                            }
                        });
                    }

                    return Result.none();
                });
            }
        });

        // The body is identical to the previous postcard action, including the numeric argument
        // passed to initEmpty, so both actions create the same kind of project.
        bastel.setActionNewPostcard53(new Runnable() {
            @Override
            public void run() {
                DateFormat df = android.text.format.DateFormat.getDateFormat(mContext);
                final String pname = getRString(R.string.sc_created_at, df.format(new Date()));

                final TaskWithProgress<CWProjectPostcard, Float> task = TaskWithProgress.create(Exec.inLimitedBackground(), Float.class, (ctx) -> {
                    CWWorkspace workspace = getCEWE().getModule(CWMWorkspace.class).getWorkspace();
                    Result<CWProjectPostcard, DSErr> ppos = workspace
                            .create(CWProjectPostcard.class, pname, DTProjectStatus.ProjectStatus.Normal);
                    if (ppos.isOk()) {
                        CWProjectPostcard p = ppos.get();
                        try {
                            p.initEmpty(8838, pname, null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Result.err(DSErr.auto(e));
                        }
                        return Result.ok(p);
                    }

                    return Result.err(ppos.getErr());
                });
                task.withProgress(Exec.inMain(), (ptask, progress) -> {
                    Lang.println("{} ", progress);
                    return;
                });
                task.whenDone(Exec.inMain(), (wyp) -> {
                    if (wyp.isOk()) {
                        ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, controller,
                                "clicking on bastelmenu", wyp.get(), true);

                    } else {
                        DefaultFutureManager.showExceptionDialog(mContext, wyp.getErr(), null, null, new de.brilaro.android.core.ui.dialogs.Dialog.ListenerOnDismiss() {
                            @Override
                            public void onDismiss(de.brilaro.android.core.ui.dialogs.Dialog dialog, boolean cancelled) {

                            }
                        });
                    }

                    return Result.none();
                });
            }
        });

        // Book creation uses the fixed project name shown below, not getProjectName.
        bastel.setActionNewBook(new Runnable() {
            @Override
            public void run() {
                final TaskWithProgress<CWProjectBook, Float> task = TaskWithProgress.create(Exec.inLimitedBackground(), Float.class, (ctx) -> {
                    CWWorkspace workspace = getCEWE().getModule(CWMWorkspace.class).getWorkspace();
                    Result<CWProjectBook, DSErr> obook = workspace
                            .create(CWProjectBook.class, "Super Urlaub", DTProjectStatus.ProjectStatus.Normal);
                    if (obook.isOk()) {
                        CWProjectBook book = obook.get();
                        try {
                            // The design style is fetched from the DLC manager of the resources
                            // module by its string id before the book is initialised.
                            CWResources factory = getCEWE().getModule(CWMResources.class).getFactory();
                            DLCManager dlcManager = factory.getDlcManager();
                            DesignStyleV2 designStyleBook = dlcManager.getDesignStyle("125105");
                            // Preview failures are only logged, under the ServicePrefetchDLC
                            // logger, and book creation carries on; both checked exceptions of
                            // ensureDesignStylePreviews are caught here.
                            try {
                                dlcManager.ensureDesignStylePreviews("125105");
                            } catch (DLCManager.DLCManagerException | InterruptedException e) {
                                final Logger l = LoggerFactory.getLogger(ServicePrefetchDLC.class);
                                l.error("Could not ensure previews", e);
                            }
                            // Style dependencies are downloaded before initEmpty; any exception
                            // here or in initEmpty reaches the outer catch and becomes a DSErr
                            // result.
                            UtilDownload.downloadStyleDependencies(dlcManager, designStyleBook, 4);

                            // The book is initialised with its fixed arguments and the design
                            // style fetched above.
                            book.initEmpty(8068, "testbuch", "Super Urlaub", 26, designStyleBook);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Result.err(DSErr.auto(e));
                        }
                        return Result.ok(book);
                    }

                    return Result.err(obook.getErr());
                });
                task.withProgress(Exec.inMain(), (ptask, progress) -> {
                    Lang.println("{} ", progress);
                    return;
                });
                task.whenDone(Exec.inMain(), (wyp) -> {
                    if (wyp.isOk()) {
                        ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, controller,
                                "clicking on bastelmenu", wyp.get(), true);

                    } else {
                        DefaultFutureManager.showExceptionDialog(mContext, wyp.getErr(), null, null, new de.brilaro.android.core.ui.dialogs.Dialog.ListenerOnDismiss() {
                            @Override
                            public void onDismiss(de.brilaro.android.core.ui.dialogs.Dialog dialog, boolean cancelled) {

                            }
                        });
                    }

                    return Result.none();
                });
            }
        });

        bastel.setActionNewCalendar(new Runnable() {
            @Override
            public void run() {
                // The settings are built on the main thread before the task starts and are
                // captured by the background lambda. They fix the design id, a January start in
                // the year written below, no holidays, and the German locale.
                CalendariumSettings settings = new CalendariumSettings();
                settings.setDesignId("488-CAL11-SF");
                settings.setStartMonth(CalendariumSettings.Month.JANUARY);
                settings.setStartYear(2014);
                settings.setHolidays(false);
                settings.setLocale(Locale.GERMANY);


                final TaskWithProgress<CWProjectCalendar, Float> task = TaskWithProgress.create(Exec.inLimitedBackground(), Float.class, (ctx) -> {
                    CWWorkspace workspace = getCEWE().getModule(CWMWorkspace.class).getWorkspace();
                    Result<CWProjectCalendar, DSErr> o = workspace
                            .create(CWProjectCalendar.class, "dein superkalenderjahr", DTProjectStatus.ProjectStatus.Normal);
                    if (o.isOk()) {
                        CWProjectCalendar p = o.get();
                        try {
                            // Besides the settings, initEmpty receives a fixed name, a fixed title
                            // and a trailing true.
                            p.initEmpty(9286, "calendar", "dein superkalenderjahr", settings, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Result.err(DSErr.auto(e));
                        }
                        return Result.ok(p);
                    }

                    return Result.err(o.getErr());
                });
                task.withProgress(Exec.inMain(), (ptask, progress) -> {
                    Lang.println("{} ", progress);
                    return;
                });
                task.whenDone(Exec.inMain(), (wyp) -> {
                    if (wyp.isOk()) {
                        ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, controller,
                                "clicking on bastelmenu", wyp.get(), true);

                    } else {
                        DefaultFutureManager.showExceptionDialog(mContext, wyp.getErr(), null, null, new de.brilaro.android.core.ui.dialogs.Dialog.ListenerOnDismiss() {
                            @Override
                            public void onDismiss(de.brilaro.android.core.ui.dialogs.Dialog dialog, boolean cancelled) {

                            }
                        });
                    }

                    return Result.none();
                });
            }
        });


        bastel.setActionPriceList(new Runnable() {
            @Override
            public void run() {
                // The categories come from getCategoriesToPricelist, which this class overrides to
                // return every category; the last two arguments are null.
                ProjectSpecifics.switchToUISPriceList(UIStates.UIDirection.Forward, getController(), "Coming from assistant", getCategoriesToPricelist(), null, null);
            }
        });


        bastel.setActionLicenses(new Runnable() {
            @Override
            public void run() {
                // switchState shows a toast listing the bundles returned by
                // InfoBundle.getXMLBundles and then returns null, so no new state object is
                // supplied for the switch.
                setGoingForward(new OnSwitchState() {
                    @Override
                    public AbsUserInterfaceState switchState() throws SwitchingException {
                        List<InfoBundle> bundles = InfoBundle.getXMLBundles();
                        String txt = "Licenses: " + bundles;
                        Toast.makeText(mContext, txt, Toast.LENGTH_SHORT).show();
                        return null;
                    }
                });
            }
        });


        bastel.setActionExpressCheckout(new Runnable() {
            @Override
            public void run() {
                setGoingForward(new OnSwitchState() {
                    @Override
                    public AbsUserInterfaceState switchState() throws SwitchingException {
                        // The express checkout state is constructed inside switchState with the
                        // boolean true.
                        return new UIS_CheckoutExpress(controller, true);
                    }
                });
            }
        });

        bastel.setActionWallDeco(new Runnable() {
            @Override
            public void run() {
                // Same create-initialise-switch pipeline as the other project actions;
                // getProjectName is evaluated on the background thread, once for create and again
                // for initEmpty.
                final TaskWithProgress<CWProjectWallDeco, Float> task = TaskWithProgress.create(Exec.inLimitedBackground(), Float.class, (ctx) -> {
                    CWWorkspace workspace = getCEWE().getModule(CWMWorkspace.class).getWorkspace();
                    Result<CWProjectWallDeco, DSErr> o = workspace
                            .create(CWProjectWallDeco.class, getProjectName(), DTProjectStatus.ProjectStatus.Normal);
                    if (o.isOk()) {
                        CWProjectWallDeco p = o.get();
                        try {
                            // initEmpty takes the numeric argument as written, the name and the
                            // default orientation from UtilWDYPPM.
                            p.initEmpty(8192, getProjectName(), UtilWDYPPM.Orientation.DEFAULT);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Result.err(DSErr.auto(e));
                        }
                        return Result.ok(p);
                    }

                    return Result.err(o.getErr());
                });
                task.withProgress(Exec.inMain(), (ptask, progress) -> {
                    Lang.println("{} ", progress);
                    return;
                });
                task.whenDone(Exec.inMain(), (wyp) -> {
                    if (wyp.isOk()) {
                        ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, getController(),
                                "clicking on bastelmenu", wyp.get(), true);

                    } else {
                        DefaultFutureManager.showExceptionDialog(mContext, wyp.getErr(), null, null, new de.brilaro.android.core.ui.dialogs.Dialog.ListenerOnDismiss() {
                            @Override
                            public void onDismiss(de.brilaro.android.core.ui.dialogs.Dialog dialog, boolean cancelled) {

                            }
                        });
                    }

                    return Result.none();
                });
            }
        });

        bastel.setActionPoster(new Runnable() {
            @Override
            public void run() {
                // Poster creation follows the wall decoration action; only the project class and
                // the numeric argument to initEmpty differ.
                final TaskWithProgress<CWProjectPoster, Float> task = TaskWithProgress.create(Exec.inLimitedBackground(), Float.class, (ctx) -> {
                    CWWorkspace workspace = getCEWE().getModule(CWMWorkspace.class).getWorkspace();
                    Result<CWProjectPoster, DSErr> o = workspace
                            .create(CWProjectPoster.class, getProjectName(), DTProjectStatus.ProjectStatus.Normal);
                    if (o.isOk()) {
                        CWProjectPoster p = o.get();
                        try {
                            p.initEmpty(7074, getProjectName(), UtilWDYPPM.Orientation.DEFAULT);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Result.err(DSErr.auto(e));
                        }
                        return Result.ok(p);
                    }

                    return Result.err(o.getErr());
                });
                task.withProgress(Exec.inMain(), (ptask, progress) -> {
                    Lang.println("{} ", progress);
                    return;
                });
                task.whenDone(Exec.inMain(), (wyp) -> {
                    if (wyp.isOk()) {
                        ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, getController(),
                                "clicking on bastelmenu", wyp.get(), true);

                    } else {
                        DefaultFutureManager.showExceptionDialog(mContext, wyp.getErr(), null, null, new de.brilaro.android.core.ui.dialogs.Dialog.ListenerOnDismiss() {
                            @Override
                            public void onDismiss(de.brilaro.android.core.ui.dialogs.Dialog dialog, boolean cancelled) {

                            }
                        });
                    }

                    return Result.none();
                });
            }
        });

        bastel.setActionNewAdventCalendar(new Runnable() {
            @Override
            public void run() {
                // Advent calendar creation follows the same pipeline, with its own project class
                // and numeric argument to initEmpty.
                final TaskWithProgress<CWProjectAdventCalendar, Float> task = TaskWithProgress.create(Exec.inLimitedBackground(), Float.class, (ctx) -> {
                    CWWorkspace workspace = getCEWE().getModule(CWMWorkspace.class).getWorkspace();
                    Result<CWProjectAdventCalendar, DSErr> o = workspace
                            .create(CWProjectAdventCalendar.class, getProjectName(), DTProjectStatus.ProjectStatus.Normal);
                    if (o.isOk()) {
                        CWProjectAdventCalendar p = o.get();
                        try {
                            p.initEmpty(7723, getProjectName(), UtilWDYPPM.Orientation.DEFAULT);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Result.err(DSErr.auto(e));
                        }
                        return Result.ok(p);
                    }

                    return Result.err(o.getErr());
                });
                task.withProgress(Exec.inMain(), (ptask, progress) -> {
                    Lang.println("{} ", progress);
                    return;
                });
                task.whenDone(Exec.inMain(), (wyp) -> {
                    if (wyp.isOk()) {
                        ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, getController(),
                                "clicking on bastelmenu", wyp.get(), true);

                    } else {
                        DefaultFutureManager.showExceptionDialog(mContext, wyp.getErr(), null, null, new de.brilaro.android.core.ui.dialogs.Dialog.ListenerOnDismiss() {
                            @Override
                            public void onDismiss(de.brilaro.android.core.ui.dialogs.Dialog dialog, boolean cancelled) {

                            }
                        });
                    }

                    return Result.none();
                });
            }
        });

        bastel.setActionPrintCreative(new Runnable() {
            @Override
            public void run() {
                // Print creative creation differs from the others in two ways: initEmpty takes
                // only the name, and the switch below passes false instead of true.
                final TaskWithProgress<CWProjectPrintCreative, Float> task = TaskWithProgress.create(Exec.inLimitedBackground(), Float.class, (ctx) -> {
                    CWWorkspace workspace = getCEWE().getModule(CWMWorkspace.class).getWorkspace();
                    Result<CWProjectPrintCreative, DSErr> o = workspace
                            .create(CWProjectPrintCreative.class, getProjectName(), DTProjectStatus.ProjectStatus.Normal);
                    if (o.isOk()) {
                        CWProjectPrintCreative p = o.get();
                        try {
                            p.initEmpty(getProjectName());
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Result.err(DSErr.auto(e));
                        }
                        return Result.ok(p);
                    }

                    return Result.err(o.getErr());
                });
                task.withProgress(Exec.inMain(), (ptask, progress) -> {
                    Lang.println("{} ", progress);
                    return;
                });
                task.whenDone(Exec.inMain(), (wyp) -> {
                    if (wyp.isOk()) {
                        // The only project action that passes false as the final switch argument.
                        ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, getController(),
                                "clicking on bastelmenu", wyp.get(), false);

                    } else {
                        DefaultFutureManager.showExceptionDialog(mContext, wyp.getErr(), null, null, new de.brilaro.android.core.ui.dialogs.Dialog.ListenerOnDismiss() {
                            @Override
                            public void onDismiss(de.brilaro.android.core.ui.dialogs.Dialog dialog, boolean cancelled) {

                            }
                        });
                    }

                    return Result.none();
                });
            }
        });
        bastel.setActionNewPhotoscreen(new Runnable() {
            @Override
            public void run() {
                // The photoscreen uses the fixed name "testLeinwand" both for the workspace entry
                // and for initEmpty; the local alias refers to the same object as p.
                final TaskWithProgress<CWProjectPhotoscreen, Float> task = TaskWithProgress.create(Exec.inLimitedBackground(), Float.class, (ctx) -> {
                    CWWorkspace workspace = getCEWE().getModule(CWMWorkspace.class).getWorkspace();
                    Result<CWProjectPhotoscreen, DSErr> o = workspace
                            .create(CWProjectPhotoscreen.class, "testLeinwand", DTProjectStatus.ProjectStatus.Normal);
                    if (o.isOk()) {
                        CWProjectPhotoscreen p = o.get();
                        try {
                            CWProjectPhotoscreen project = p;
                            String projectName = "testLeinwand";
                            project.initEmpty(9082, projectName, UtilWDYPPM.Orientation.DEFAULT);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Result.err(DSErr.auto(e));
                        }
                        return Result.ok(p);
                    }

                    return Result.err(o.getErr());
                });
                task.withProgress(Exec.inMain(), (ptask, progress) -> {
                    Lang.println("{} ", progress);
                    return;
                });
                task.whenDone(Exec.inMain(), (wyp) -> {
                    if (wyp.isOk()) {
                        ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, getController(),
                                "clicking on bastelmenu", wyp.get(), true);

                    } else {
                        DefaultFutureManager.showExceptionDialog(mContext, wyp.getErr(), null, null, new de.brilaro.android.core.ui.dialogs.Dialog.ListenerOnDismiss() {
                            @Override
                            public void onDismiss(de.brilaro.android.core.ui.dialogs.Dialog dialog, boolean cancelled) {

                            }
                        });
                    }

                    return Result.none();
                });
            }
        });

        bastel.setActionGoToCardDesignChooser(() -> {
            // Switches through the controller's setGoingForward; the lambda builds and returns the
            // UIS_DesignChooser state, so all setup below runs during the switch.
            mController.setGoingForward(() -> {
                // A minimal category object in JSON: an id plus empty arrays for representatives,
                // price classes and subcategories, which DesignCategory is built from together
                // with an empty string.
                JSONObject json = new JSONObject();
                json.put("id", "category-wedding");
                json.put("representatives", new JSONArray());
                json.put("priceClasses", new JSONArray());
                json.put("subCategories", new JSONArray());

                DesignCategory category = new DesignCategory(json, "");
                CWResources factory = controller.getCEWE().getModule(CWMResources.class).getFactory();
                DLCManager dlcManager = factory.getDlcManager();

                // mController is cast to this package's UIController. The chooser receives the
                // category, a fixed numeric argument, the article provider, the DLC manager,
                // false, and a data provider that creates a card once a design is picked.
                UIS_DesignChooser<?, ?> designChooser = new UIS_DesignChooser<>((UIController) mController, "coming from ScreenGreetingCards to UIS_DesignChooser", category, 9101, factory.getArticleProvider(), dlcManager, false, new ViewDesignChooser.IProjectDataProvider() {
                    @Override
                    public Result<? extends CWProject, DSErr> createProjectWithDesign(DesignsProvider.DesignDefinition definition) {
                        CWWorkspace workspace = getController().getCEWE().getModule(CWMWorkspace.class).getWorkspace();
                        Result<CWProjectCard, DSErr> ppos = workspace
                                .create(CWProjectCard.class, "testKarte", DTProjectStatus.ProjectStatus.Normal);
                        if (ppos.isOk()) {
                            CWProjectCard p = ppos.get();
                            try {
                                // Fetched again with the CWResourcesFactory type; this local
                                // shadows the factory variable of the enclosing lambda inside the
                                // try block.
                                CWResourcesFactory factory = getController().getCEWE().getModule(CWMResources.class).getFactory();
                                final Design design = new Design(factory, definition);
                                for (String fn : design.getRequiredFonts()) {
                                    // Fonts are ensured one at a time; await blocks the calling
                                    // thread until each one finishes, so a design with three
                                    // required fonts waits three times before createWithDesign
                                    // runs.
                                    dlcManager.ensureFont(fn).await();
                                }

                                // The same numeric argument given to the chooser is passed here,
                                // along with the date-based name from getProjectName.
                                p.createWithDesign(factory, 9101, getProjectName(), design);
                            } catch (Exception e) {
                                e.printStackTrace();
                                return Result.err(DSErr.auto(e));
                            }

                            return Result.ok(p);
                        } else {
                            return Result.err(ppos.getErr());
                        }
                    }
                });
                return designChooser;
            });
        });

        bastel.setActionNewCard(new Runnable() {
            @Override
            public void run() {
                // Plain card creation without a design: createEmpty receives the resources
                // factory, its numeric argument and the fixed name "testKarte".
                final TaskWithProgress<CWProjectCard, Float> task = TaskWithProgress.create(Exec.inLimitedBackground(), Float.class, (ctx) -> {
                    CWWorkspace workspace = getCEWE().getModule(CWMWorkspace.class).getWorkspace();
                    Result<CWProjectCard, DSErr> ppos = workspace
                            .create(CWProjectCard.class, "testKarte", DTProjectStatus.ProjectStatus.Normal);
                    if (ppos.isOk()) {
                        CWProjectCard p = ppos.get();
                        try {
                            CWResources factory = getCEWE().getModule(CWMResources.class).getFactory();
                            p.createEmpty(factory, 7235, "testKarte");
                        } catch (Exception e) {
                            e.printStackTrace();
                            return Result.err(DSErr.auto(e));
                        }

                        return Result.ok(p);
                    }

                    return Result.err(ppos.getErr());
                });
                task.withProgress(Exec.inMain(), (ptask, progress) -> {
                    Lang.println("{} ", progress);
                    return;
                });
                task.whenDone(Exec.inMain(), (wyp) -> {
                    if (wyp.isOk()) {
                        ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, getController(),
                                "clicking on bastelmenu", wyp.get(), true);

                    } else {
                        DefaultFutureManager.showExceptionDialog(mContext, wyp.getErr(), null, null, new de.brilaro.android.core.ui.dialogs.Dialog.ListenerOnDismiss() {
                            @Override
                            public void onDismiss(de.brilaro.android.core.ui.dialogs.Dialog dialog, boolean cancelled) {

                            }
                        });
                    }

                    return Result.none();
                });
            }
        });

        bastel.setActionDrawingSettings(new Runnable() {
            @Override
            public void run() {

                // Builds an ad hoc dialog with a vertical layout: the drawing toolbar on top, then
                // the drawing area below.
                LinearLayout lout = new LinearLayout(getContext());
                lout.setOrientation(LinearLayout.VERTICAL);

                Drawing drawing = new Drawing();
                DrawingToolbar tb = new DrawingToolbar(getContext(), new PenSettings());
                // The area is a texture-view drawing area tied to the toolbar and created with its
                // own new Drawing; smoothing is switched on for all strokes.
                IDrawingArea area = DrawingAreas.createTextureViewArea(getContext(), new Drawing(), tb);
                area.setSmoothAll(true);
                lout.setDrawingCacheEnabled(false);
                // The minimum width and the toolbar width are raw integers, which LinearLayout
                // treats as pixels, so their on-screen size varies with screen density.
                lout.setMinimumWidth(800);
                lout.addView(tb.getMainLayout(), new LinearLayout.LayoutParams(1000, ViewGroup.LayoutParams.WRAP_CONTENT));
                lout.addView(area.getMainView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setView(lout);

                // The OK button only dismisses the dialog; nothing drawn is kept after it closes.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int i) {
                        dialogInterface.dismiss();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        bastel.setActionLeakDetection(() -> {
            // Writes a leak report to the log: the service container's trackings are walked, and
            // only those reporting hasLeaked are printed, each followed by a blank separator line,
            // between the LEAK REPORT and END markers.
            final WDYApplication c = AbsApplicationCewe.getInstance(getContext());
            final Logger log = org.slf4j.LoggerFactory.getLogger(UIS_Development.class);
            log.info("LEAK REPORT");
            for (ServiceContainer.ModuleTrackings t : c.getServiceContainer().getTrackings()) {
                if (!t.hasLeaked()) {
                    continue;
                }
                log.info(t.toString());
                log.info("  ");
            }
            log.info("END");
        });

        // Exercises the internet error dialog with a synthetic ServiceUnavailable error whose id
        // is an empty Id for a named data source; both callbacks are no-ops. The work is wrapped
        // in a task on the main executor because it creates and shows UI.
        bastel.setActionTestInternetDialog(() -> Task.create(Exec.inMain(), () -> {
            DSErr err = new DSErr(DSErr.DSErrType.ServiceUnavailable);
            err.setId(Id.createEmpty("dropbox"));
            Dlg dlg = (Dlg) DefaultFutureManager.getDialogErrorInternet(mContext, () -> {

            }, () -> {

            }, err.asException(), null, false);
            dlg.show();
            return Result.none();
        }));

        // Exercises the error dialog for a local channel: the synthetic error carries a data
        // source id and a file path, and fixShowError receives no extra option, via
        // Optional.none().
        bastel.setActionTestLocalChannelErrorDialog(() -> Task.create(Exec.inMain(), () -> {
            DSErr err = new DSErr(DSErr.DSErrType.ServiceUnavailable);
            err.setDataSourceId("local-fs");
            err.setPath(Path.create("local-fs", "test", "test.jpg"));
            Dlg dlg = Dlg.fixShowError(getController().getContext(), err, Optional.none());
            dlg.show();
            return Result.none();
        }));


    }


    @Override
    protected List<PriceListCategories> getCategoriesToPricelist() {
        return PriceListCategories.allCategories();
    }

    @Override
    public boolean dispatchBackButtonClick() {
        return false;
    }

    @Override
    public String getName() {
        return "startscreen";
    }

    /**
     * Produces the date-based project name used by several actions: the locale date format from
     * mContext, applied to the current date and inserted into sc_created_at. It is called from
     * background tasks as well as the main thread.
     */
    final String getProjectName() {
        java.text.DateFormat df = android.text.format.DateFormat.getDateFormat(mContext);
        return getRString(R.string.sc_created_at, df.format(new Date()));
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == ADDRESS_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.d("ResultFromActivity", "OK");
                Bundle resultFromActivity = data.getExtras();
                String address = resultFromActivity.getString("Address");
                LatLng pt = resultFromActivity.getParcelable("LatLng");
            }
        }
    }


}
