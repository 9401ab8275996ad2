/*
 * A photo-picking screen for a prints project: a file selection view fills the frame, and a bottom
 * bar shows either the number of picked photos or a set text, and enables its next button only
 * when something is picked. The working project is set either directly by the caller or loaded in
 * the background from a saved bundle. setWorkingProject records the ids already in the project as
 * a baseline and starts the live selection from them. Each selection change replaces the live
 * selection. On next or back, updateProject compares selection and baseline to create, update or
 * delete the project before the screen switches.
 */
package de.brilaro.cewe.applib.print.ui.task.a_selectprints;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.brilaro.android.core.app2.WDYActivity;
import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.SwitchingException;
import de.brilaro.android.core.ui.lifecycle.UIStates;
import de.brilaro.android.core.utils.UtilBundle;
import de.brilaro.android.filepicker.DTOContainer;
import de.brilaro.android.filepicker.IFilePicker;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.Globals;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.ProjectSpecifics;
import de.brilaro.cewe.applib.core.ui.task.editor.enginetasks.render.previews.ImagePreviews;
import de.brilaro.cewe.applib.core.ui.views.LoadingFrame;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewNewFileSelection;
import de.brilaro.cewe.applib.core.ui.views.future.DefaultFutureManager;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewRaisedButtonBottomBar;
import de.brilaro.cewe.applib.print.R;
import de.brilaro.cewe.applib.print.ui.task.b_listprints.AbsUIS_PrintList;
import de.brilaro.cewe.applib.print.ui.task.c_editprints.all_settings.UIS_SettingsForAllPrints;
import de.brilaro.cewe.prints.CWProjectAbstractPrints;
import de.brilaro.cewe.prints.PrintsEditor;
import de.brilaro.cewe.prints.model.LastUsedSettings;
import de.brilaro.cewe.prints.model.PrintAspectRatio;
import de.brilaro.cewe.prints.model.PrintCollection;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.xtci.model.StoreLocation;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.concurrent.GCD;
import de.brilaro.core.concurrent.ListenableFuture;
import de.brilaro.core.concurrent.PostFutureCallback;
import de.brilaro.core.lang.NotYetImplementedException;
import de.brilaro.projectmanager.meta.DTProjectStatus;
import de.brilaro.property.Property;
import de.brilaro.view_utils.ViewState;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import std.Err;
import std.None;
import std.Result;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

public class UIS_Photoselection<UICtrl extends UIController<?>, Activity extends WDYActivity> extends AbsUIS<UICtrl, Activity> {

    /**
     * Baseline of ids that were in the project when it was set. Null when there was no project or
     * it had no model, which updateProject reads as a first creation.
     */
    protected Set<Id> mFilesAlreadyInWorkingProject;
    /**
     * The live selection. It is never changed in place; every selection change swaps in a new set.
     */
    protected Set<Id> mSelectedFiles;

    protected CWProjectAbstractPrints mWorkingProject;
    protected StoreLocation mStoreLocation;
    protected boolean mNewWorkingProject;
    private String mAlternateText = null;
    /**
     * When false, back navigation leaves the project untouched and goes back at once.
     */
    private boolean mUpdateProjectOnBackAction = true;

    private ViewRaisedButtonBottomBar mBottomBar;
    private ViewNewFileSelection mViewFileSelection;
    /**
     * Must be a subtype of AbsUIS_PrintList or UIS_SettingsForAllPrints, or goToNextState throws.
     */
    private Class<? extends AbsUserInterfaceState> mNextState;
    /**
     * Default article id for new prints; setWorkingProject replaces it with the project's stored
     * value when there is one.
     */
    private String mStandardFormat;
    private ImagePreviews mImagePreviews;
    private LoadingFrame mFrame;

    /**
     * Reads the keys that onSaveInstanceState writes. The UI exists at once, but mWorkingProject
     * and the selection stay unset until the background load finishes, so updateProject returns
     * null until then. A "next" name that cannot be loaded makes getClass throw.
     */
    public UIS_Photoselection(UICtrl controller, Bundle restore) throws SwitchingException, InterruptedException {
        super(controller, UIS_Photoselection.class.getName());
        mStoreLocation = UtilBundle.unmarshallFrom(restore, "store", StoreLocation.class);
        mNewWorkingProject = false;
        mNextState = getClass(restore.getString("next"));
        mStandardFormat = restore.getString("std");

        initUI();

        // load the working project asynchronously, then apply it and the saved view state on the main thread
        Forked.forkRun(() -> {
            // An interrupt is rethrown unchecked on the forked thread, so the project is never
            // applied.
            try {
                final CWProjectAbstractPrints prj = (CWProjectAbstractPrints) AbsApplicationCewe.getOrLoadWorkingProject(controller.getContext(), restore.getString("project"));
                main.runLater(() -> {
                    setWorkingProject(prj);
                    // Runs after setWorkingProject has preselected the project's ids, so the saved
                    // view state is the last thing applied to the view.
                    ViewState.restore(mViewFileSelection, restore);
                });
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });

    }

    /**
     * Builds the UI and applies the project right away.
     */
    public UIS_Photoselection(final UICtrl controller, String title, final Class<? extends AbsUserInterfaceState> nextState, final CWProjectAbstractPrints prjPrints, final int backStep, final String standardFormat, StoreLocation storeLoc)
            throws SwitchingException {
        super(controller, title);
        mStoreLocation = storeLoc;
        mNewWorkingProject = false;
        mNextState = nextState;
        mStandardFormat = standardFormat;

        initUI();
        setWorkingProject(prjPrints);

    }

    public UIS_Photoselection(final UICtrl controller, String title, final Class<? extends AbsUserInterfaceState> nextState, final CWProjectAbstractPrints prjPrints, final String standardFormat, StoreLocation storeLoc)
            throws SwitchingException {
        this(controller, title, nextState, prjPrints, 1, standardFormat, storeLoc);

    }

    public UIS_Photoselection(final UICtrl controller, String title, final Class<? extends AbsUserInterfaceState> nextState, final CWProjectAbstractPrints prjPrints, final String standardFormat) throws SwitchingException {
        // With no store location, createProject writes no location into a new project.
        this(controller, title, nextState, prjPrints, 1, standardFormat, null);
    }

    /**
     * The up arrow goes through dispatchBackButtonClick, so it behaves the same as the hardware
     * back key. The next button always calls goToNextState(false).
     */
    private void initUI() {
        setBackgroundColor(Color.WHITE, false);


        getActionbarConfigurator().clear().setHierarchyUpAction(item -> {
            dispatchBackButtonClick();
        }).apply();
        View view = ViewGroup.inflate(getContext(), R.layout.uis_frame_with_bottombar, null);

        addView(view);
        mFrame = view.findViewById(R.id.frame_content);
        // The loading view is replaced a few lines below by the selection view in the same call.
        mFrame.switchToLoadingView();
        mBottomBar = view.findViewById(R.id.frame_bottom_bar);
        mBottomBar.show();
        mBottomBar.setNextButtonClickListener(button -> {
            goToNextState(false);
        });
        ViewNewFileSelection fileSelection = new ViewNewFileSelection(getContext());
        mViewFileSelection = fileSelection;
        mFrame.switchToView(fileSelection, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

    }

    /**
     * Every call starts a fresh mSelectedFiles, holding the project's ids when it has a model. The
     * view is preselected with the project's ids, and the count text is drawn from those ids.
     */
    private void setWorkingProject(CWProjectAbstractPrints prjPrints) {
        mWorkingProject = prjPrints;
        mSelectedFiles = new HashSet<>();
        // With no project or no model, the baseline stays null and the bar starts with a count of
        // zero and a disabled button.
        if (prjPrints != null && prjPrints.getModel().isPresent()) {
            Property<LastUsedSettings> lastUsedSettingsProperty = prjPrints.getModel().get().lastUsedSettings();

            // A stored default article id in the project wins over the format passed to the
            // constructor.
            if (!lastUsedSettingsProperty.isEmpty()) {
                mStandardFormat = lastUsedSettingsProperty.get().defaultArticleId().get();
            } else {
                if (mStandardFormat != null) {
                    lastUsedSettingsProperty.get().defaultArticleId().set(mStandardFormat);
                }
            }
            Set<Id> idSet = prjPrints.getAbstraction(PrintsEditor.class).get().groupById().keySet();
            mViewFileSelection.getFileSelection().select(new ArrayList<>(idSet));

            // The baseline keeps the key set itself, while the live selection gets its own copy.
            mFilesAlreadyInWorkingProject = idSet;
            mSelectedFiles = new HashSet<>(idSet);
        } else {
            mFilesAlreadyInWorkingProject = null;
        }

        updateUI(mFilesAlreadyInWorkingProject);

        // Set only after the preselection above, and every change swaps in a sorted set in which
        // duplicate ids collapse.
        mViewFileSelection.setOnSelectionChanged(idList -> {
            mSelectedFiles = new TreeSet<>(idList);
            updateUI(mSelectedFiles);
        });

    }

    /**
     * Raw Class result. A missing class becomes a RuntimeException, and a null name fails inside
     * Class.forName.
     */
    private static Class getClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes project id, format, next state and store location, which the restoring constructor
     * reads. mNextState must be non-null here. The project and store keys are left out when their
     * values are null.
     */
    @Override
    public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        if (mWorkingProject != null) {
            bundle.putString("project", mWorkingProject.getId());

        }
        bundle.putString("std", mStandardFormat);
        bundle.putString("next", mNextState.getName());
        if (mStoreLocation != null) {
            UtilBundle.marshallInto(bundle, "store", mStoreLocation);
        }

        ViewState.save(mViewFileSelection, bundle);
        return bundle;
    }

    /**
     * A non-null text replaces the count text. Null brings the count back. The button's enabled
     * state still follows the selection.
     */
    protected void setAlternateText(String text) {
        mAlternateText = text;
        updateUI(mSelectedFiles);
    }

    /**
     * A null selection counts as empty. With 3 ids the bar shows the photos_selected string
     * formatted with 3 and enables the button. With 0 ids the button is disabled.
     */
    private void updateUI(Set<Id> selection) {
        if (selection == null) {
            selection = new TreeSet<>();
        }
        String selectedCountText = mContext.getString(R.string.photos_selected, selection.size());
        String text = mAlternateText != null ? mAlternateText : selectedCountText;
        mBottomBar.setPriceText(text);
        mBottomBar.setActionButtonEnabled(selection.size() > 0);
    }

    /**
     * Previews are queued per id. getImagePreviews returns null before a project is set, so these
     * calls do nothing then.
     */
    protected void onFilesDeselected(IFileSelection selection, List<DTOContainer> files) {
        for (DTOContainer dtoContainer : files) {
            Id id = dtoContainer.getId();
            removePreview(id);
        }
    }

    protected void onFilesSelected(IFileSelection selection, List<DTOContainer> files) {
        for (DTOContainer dtoContainer : files) {
            Id id = dtoContainer.getId();
            makePreview(getController().getGlobalVFSPool(), id);
        }
    }

    @Override
    public Context getContext() {
        return mController.getContext();
    }

    /**
     * onCompleted runs after the update succeeds, or at once when there is no working project.
     * Progress shows with no delay and cannot be cancelled.
     */
    public void updateProject(boolean forceCreate, Runnable onCompleted) {
        // A null future means there is no working project, so the callback runs at once.
        ListenableFuture f = updateProject(forceCreate);
        if (f != null) {
            f.addCallback(new PostFutureCallback() {
                @Override
                protected void onCompleted(Object o) {
                    super.onCompleted(o);
                    // A failed update shows its error and stays on this screen.
                    if (o instanceof Result && ((Result<?, ?>) o).hasErr()) {
                        DefaultFutureManager.showExceptionDialog(getContext(), (Err<?>) ((Result<?, ?>) o).getErr(), null, null, null);
                        return;
                    }
                    if (onCompleted != null) {
                        onCompleted.run();
                    }
                }
            });
            // The callback is registered first, then the future is attached to the controller's
            // future manager for the progress display.
            getController().getFutureManager().prepare(f).setProgressDelay(0).setCancelable(false).attach();
        } else {
            if (onCompleted != null) {
                onCompleted.run();
            }
        }

    }

    /**
     * n counts how many known next-state types match. When none match, it throws before any
     * project update.
     */
    protected void goToNextState(boolean forceCreate) {
        int n = 0;
        if (AbsUIS_PrintList.class.isAssignableFrom(mNextState)) {
            n++;
        }
        if (UIS_SettingsForAllPrints.class.isAssignableFrom(mNextState)) {
            n++;
        }
        if (n == 0) {
            throw new NotYetImplementedException();
        }


        // The bar is shown in initUI, so the next button passes this check. forceCreate lets
        // callers go ahead even when the bar is hidden.
        if (mBottomBar.isShown() || forceCreate) {


            // forceCreate is always true here, so an empty project is kept and updated, never
            // deleted, when going forward.
            updateProject(true, () -> {
                // Both branches make the project the app's working project. The settings screen
                // opens when the new-project flag is set or it is the next state; otherwise
                // ProjectSpecifics chooses the screen.
                if (mNewWorkingProject || UIS_SettingsForAllPrints.class.isAssignableFrom(mNextState)) {
                    AbsApplicationCewe.setWorkingProject(getContext(), mWorkingProject);
                    UIStates.setGoingForward(getController(), () -> new UIS_SettingsForAllPrints(getController(), mWorkingProject));
                } else {
                    AbsApplicationCewe.setWorkingProject(getContext(), mWorkingProject);
                    ProjectSpecifics.switchToUIS(UIStates.UIDirection.Forward, getController(), "___", mWorkingProject, false);
                }


            });

        }
    }

    @Override
    protected void release() {
        super.release();
    }

    /**
     * updateProject modifies the DTOProject (prints) based on the working list / selection
     */
    protected ListenableFuture updateProject(boolean forceCreate) {

        // Only when not forced and the project has no model or no prints; this is the
        // back-navigation path.
        if (mWorkingProject != null && (!mWorkingProject.getModel().isPresent() || mWorkingProject.getModel().get().prints().isEmpty()) && !forceCreate) {


            // ignoring errors in the following way
            return Globals.MiscExecutor.submit(() -> {
                try {
                    mController.getWorkspace().remove(mWorkingProject.getId()).get();
                    return true;
                } catch (Throwable e) {
                    e.printStackTrace();
                    return false;
                }
            });
        } else if (mWorkingProject != null) {

            // The background task is wrapped by GCD under "makeProject". Its Result is either none
            // or an error.
            return GCD.submit("makeProject", Task.create(Exec.inBackground(), () -> {
                try {

                    boolean firstCreation = false;
                    if (mFilesAlreadyInWorkingProject == null) {
                        firstCreation = true;
                    }
                    // The project name is built from the current date in the device's date format.
                    String projectName = getRString(R.string.sc_created_at, android.text.format.DateFormat.getDateFormat(mContext).format(new Date()));
                    // If the workspace lacks this id, a new project of the same class replaces
                    // mWorkingProject, and it is filled as a first creation.
                    if (!isProjectExisting()) {
                        this.mWorkingProject = createProject(projectName);
                        firstCreation = true;
                    }

                    boolean modified_selection = false;
                    if (firstCreation) {
                        // A first creation seeds the project with every selected id and the
                        // standard format, then records one history version.
                        mWorkingProject.initEmpty(projectName, new ArrayList<>(mSelectedFiles), mStandardFormat);
                        mWorkingProject.getHistoryProvider(mWorkingProject).pushVersion(mWorkingProject.getModel().get(), "Created Project");
                    } else {

                        // For example, baseline {a,b} and selection {b,c}: c is added with the
                        // last-used quantity and aspect ratio, a is removed, and one version is
                        // pushed. If nothing changed, no version is pushed.
                        for (Id id : mSelectedFiles) {
                            if (!mFilesAlreadyInWorkingProject.contains(id)) {
                                Property<LastUsedSettings> lastUsedSettingsProperty = mWorkingProject.getModel().get().lastUsedSettings();
                                PrintAspectRatio ratio = lastUsedSettingsProperty.get().defaultAspectRatio().get();
                                mWorkingProject.getAbstraction(PrintsEditor.class).get().addPrint(id, mStandardFormat, lastUsedSettingsProperty.get().defaultQuantity().get(), ratio);
                                modified_selection = true;
                            }
                        }
                        for (Id id : mFilesAlreadyInWorkingProject) {
                            if (!mSelectedFiles.contains(id)) {
                                mWorkingProject.getAbstraction(PrintsEditor.class).get().removePrints(id);
                                modified_selection = true;
                            }
                        }
                        if (modified_selection) {
                            mWorkingProject.getHistoryProvider(mWorkingProject).pushVersion(mWorkingProject.getModel().get(), "Added/Removed images");
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return Result.err(DSErr.auto(e));
                }
                return Result.none();
            })::await);
        } else {
            return null;
        }


    }

    @Override
    public boolean dispatchBackButtonClick() {

        // The file view gets the first chance to step back through its own locations. Only when it
        // cannot does the screen go back. Both paths report the event as handled.
        if (mViewFileSelection.navigateBackwards()) {
            return true;
        } else {
            onGoBack();
            return true;
        }
    }

    /**
     * The new project has the same class as the current working project. When a store location is
     * set, it is saved into the project index, and a failed save is thrown as an ErrException.
     */
    protected CWProjectAbstractPrints createProject(String projectName) throws Err.ErrException {
        CWProjectAbstractPrints proj = (CWProjectAbstractPrints) mController.getWorkspace().create(mWorkingProject.getClass(), projectName, DTProjectStatus.ProjectStatus.Normal).get();
        if (mStoreLocation != null) {
            Result<None, DSErr> saveResult = proj.save(CWProject.SafeKind.Auto, t -> CWProjectIndex.writeStoreLocation(t, mStoreLocation));
            if (saveResult.hasErr()) {
                throw saveResult.getErr().asException();
            }
        }
        return proj;
    }

    /**
     * Blocks on the workspace query, so it is only called from updateProject's background task.
     */
    protected boolean isProjectExisting() {
        return ((UIController) mController).getWorkspace().has(mWorkingProject.getId()).get();
    }

    public boolean getUpdateProjectOnBackAction() {
        return mUpdateProjectOnBackAction;
    }

    public void setUpdateProjectOnBackAction(boolean updateProjectOnBackAction) {
        this.mUpdateProjectOnBackAction = updateProjectOnBackAction;
    }

    /**
     * With updating on, an empty project may be deleted before going back. A failed update shows
     * an error and does not go back.
     */
    protected void onGoBack() {
        if (mUpdateProjectOnBackAction) {
            updateProject(false, () -> {

                mController.goBackward();
            });
        } else {
            mController.goBackward();
        }
    }

    /**
     * Falls back to the choose_photos string when the title is null. The menu is set up only when
     * a picker is given.
     */
    protected void setupActionBar(String title, IFilePicker picker) {
        String actionbarTitle = title != null ? title : getContext().getResources().getString(R.string.choose_photos);

        if (picker != null) {
            getActionbarConfigurator()
                    .clear().setHierarchyUpAction(item -> {
                        dispatchBackButtonClick();
                    }).setTitle(actionbarTitle)
                    .setActionbarMenu(R.menu.menu_photoselection)
                    .addAction(R.id.action_select_all, item -> {
                        picker.selectAllInCurrentLocation();
                    })
                    .addAction(R.id.action_deselect_all, item -> {
                        picker.deselectAllInCurrentLocation();
                    })
                    .addAction(R.id.action_config, item -> {
                        SourceManager.showSettingsDialog(getController(), null, false);
                    })
                    .setListenerOnCreateOptionsMenu(menu -> {

                        // Leaves the menu alone when it lacks the select or deselect items.
                        if (menu == null || menu.findItem(R.id.action_select_all) == null || menu.findItem(R.id.action_deselect_all) == null) {
                            return;
                        }

                        // Select all and deselect all show only with a title and files in the
                        // current location. The settings action shows only when the title is null.
                        boolean selectable = title != null && picker.currentLocationHasFiles();

                        menu.findItem(R.id.action_select_all).setVisible(selectable);
                        menu.findItem(R.id.action_deselect_all).setVisible(selectable);
                        menu.findItem(R.id.action_config).setVisible(title == null ? true : false);

                    }).apply();


        } else {
            getActionbarConfigurator()
                    .clear().setHierarchyUpAction(item -> {
                        dispatchBackButtonClick();
                    }).setTitle(actionbarTitle)
                    .apply();
        }
    }

    /**
     * Baseline and selection become the same set, so the diff in updateProject is empty. Forcing
     * skips the bottom-bar check and still switches to the next state.
     */
    public void onAlienRestoreHistory() {
        mFilesAlreadyInWorkingProject = mWorkingProject.getAbstraction(PrintsEditor.class).get().groupById().keySet();
        mSelectedFiles = mFilesAlreadyInWorkingProject;
        goToNextState(true);
    }

    public void makePreview(DataSourcePool pool, Id selectedItem) {
        final ImagePreviews previews = getImagePreviews();
        if (previews == null) {
            return;
        }
        previews.queuePreviewUpdate(pool, selectedItem);
    }

    public void removePreview(Id selectedItem) {
        final ImagePreviews previews = getImagePreviews();
        if (previews == null) {
            return;
        }
        previews.queuePreviewRemoval(selectedItem);
    }

    @Override
    protected boolean releasePriorStateChange(Runnable andThen) {
        return false;
    }

    /**
     * Created lazily, once, under synchronization. It stays null until a working project is set,
     * and then lives under the "previews" path of that project's data.
     */
    private synchronized ImagePreviews getImagePreviews() {
        if (mImagePreviews != null) {
            return mImagePreviews;
        }
        if (mWorkingProject == null) {
            return null;
        }
        mImagePreviews = ImagePreviews.create(mWorkingProject.getData(), Path.create("previews"));
        return mImagePreviews;
    }

}
