/*
 * Shows the details of one workspace project as two columns: a preview image on the left and a
 * list of actions on the right. The split ratio is 3:2 on a landscape tablet and 1:1 otherwise.
 * Each column inflates its layout through UIController.asyncViewInit and attaches it on the main
 * thread through post. When it is attached it sets its own mLoaded latch, which background callers
 * wait on. setProject, which is synchronized on the view, records a CurrentData snapshot in
 * mCurrent. It then chains a background Task that first awaits the previous task and then
 * refreshes the options and the preview. The action handlers read mCurrent under the same lock, go
 * through the shared mDebounceLock, delegate the work, and finish with the parentCloseView hook.
 */
package de.brilaro.cewe.applib.core.ui.task.workspace;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatImageView;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.UtilBitmap;
import com.brilaro.wdg.bitmap.BitmapLookAndFeel;
import com.brilaro.wdg.bitmap.BitmapLookAndFeelFactory;
import com.brilaro.wdg.bitmap.StandardBitmapLoader;

import de.brilaro.android.core.ui.TextRes;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dialogs.Dialog;
import de.brilaro.android.core.ui.dialogs.DialogBuilderFactory;
import de.brilaro.android.core.ui.dialogs.WaitingView;
import de.brilaro.android.core.ui.lifecycle.ViewPleaseWait;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.ProductData;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.analytics.AbsAnalyticsCewe;
import de.brilaro.cewe.applib.core.analytics.actions.IssueAction;
import de.brilaro.cewe.applib.core.modules.CWMConfiguration;
import de.brilaro.cewe.applib.core.modules.CWMResources;
import de.brilaro.cewe.applib.core.service.projects.ServiceProjects;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.ui.dialog.UtilDialog;
import de.brilaro.cewe.applib.core.ui.task.AbsUIS;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.backend.ProjectType;
import de.brilaro.cewe.applib.core.ui.task.startscreen.views.SplitView23;
import de.brilaro.cewe.applib.core.utils.DebounceLock;
import de.brilaro.cewe.applib.core.utils.UtilGlossMat;
import de.brilaro.cewe.applib.core.utils.UtilsBitmap;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWWorkspace;
import de.brilaro.cewe.project.DTPhotoPaperType;
import de.brilaro.cewe.project.DTPhotoPaperType.PhotoPaperType;
import de.brilaro.cewe.project.DTRemoteProjectId;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.lang.Objects;
import de.brilaro.core.log.Log;
import de.brilaro.projectmanager.meta.DTProjectType;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import java.text.SimpleDateFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.LoggerFactory;

import std.Err;
import std.Lang;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DTO;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * Layout
 * <table>
 * <tr><td rowspan="3">Preview</td><td>Options</td></tr>
 * <tr><td>Options</td></tr>
 * <tr><td>Options</td></tr>
 * </table>
 * <p>
 * If landscape and tablet, the ratio in between the first and the second column will be 3:2, otherwise 1:1<br/>
 * <br/>
 * These cases will be loaded in the background via setProject.
 */
public class ViewProjectDetails extends SplitView23 {
    /**
     * Drawable shown when a preview cannot be loaded. loadProjectPreviewOrError also falls back to
     * it when it is given a missing-image resource of 0.
     */
    public final static int DEFAULT_IMAGE_MISSING_RESOURCE = R.drawable.ic_crop_original_black_48dp;

    UIController mController;
    /**
     * Always refers to this view; the constructor assigns it, and setSplitRatio applies the column
     * ratio through it.
     */
    SplitView23 mColumns;
    AbsAnalyticsCewe mAnalytics;

    /**
     * Taken from the project service in the constructor and handed to openWorkspaceProject when
     * the editor is opened.
     */
    CWWorkspace mWorkspace;
    ServiceProjects mServiceProjects;
    AdapterPageWorkspace.MobileWarningInfoProvider mMobileWarningInfoProvider;

    /**
     * Main-looper handler behind the overridden post. Runnables posted from background tasks reach
     * the UI thread without depending on whether the view is attached.
     */
    Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Shared by every option handler and by openEditor, so only one project action runs at a time.
     */
    protected DebounceLock mDebounceLock = new DebounceLock();

    /**
     * Snapshot of the selected project, or null when nothing is selected. setProject writes it
     * while holding the view's lock, and the handlers copy it under the same lock before using it.
     */
    CurrentData mCurrent;
    WaitingView mWaitingView;
    /**
     * Starts as a task created from an empty result, so the first setProject call has something to
     * interrupt and await.
     */
    Task mSetProject = Task.create(Result.none());
    Preview mPreview;
    IOptions mOptions;
    /**
     * Latch that onMeasure sets once the preview frame has a nonzero height; nothing clears it
     * again. Preview.setProject waits on it so that the image size passed to the loader is known.
     */
    AtomicBoolean mMeasured = new AtomicBoolean(false);
    /**
     * Filled by OptionsBase during its asynchronous init and passed to the restore flow for
     * formatting snapshot dates.
     */
    SimpleDateFormat mSdf;

    /**
     * Left column: a padded image view with a spinner stacked over it inside the preview frame.
     * setProject swaps the bitmap from a background thread through posted runnables.
     */
    protected class Preview {
        private ViewGroup mMainLayout;
        private FrameLayout mImageFrame;
        private ImageView mImage;
        private ViewPleaseWait mLoadingSpinner;
        /**
         * Set on the main thread once the image and spinner are attached; isLoaded blocks on it.
         */
        private AtomicBoolean mLoaded = new AtomicBoolean(false);
        /**
         * A value of 0 makes loadProjectPreviewOrError use DEFAULT_IMAGE_MISSING_RESOURCE.
         */
        private int mImageMissingResource;

        public Preview() {
            // Inflation runs in the async init callback, and only adding views to the hierarchy is
            // posted to the main thread. Inside these lambdas, this is the Preview instance.
            UIController.asyncViewInit(() -> {
                synchronized (this) {
                    mMainLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.project_details_preview, null);
                    mImageFrame = mMainLayout.findViewById(R.id.image_frame);
                    mImage = new AppCompatImageView(getContext());
                    mImage.setBackgroundColor(Color.TRANSPARENT);
                    // 30dp of padding on every side, so the fitted image sits inside a margin
                    // within the frame.
                    final int padding = UIProperties.dipToPix(30);
                    mImage.setPadding(padding, padding, padding, padding);
                    mImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }

                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;

                // Takes the outer view's lock before posting. The constructor holds that lock
                // while it creates Preview and Options, so the attach runnable cannot be queued
                // before mPreview and mOptions are assigned.
                synchronized (ViewProjectDetails.this) {
                    post(() -> {
                        synchronized (this) {
                            try {
                                mLoadingSpinner = new ViewPleaseWait(getContext());
                                mImageFrame.addView(mImage, layoutParams);
                                mImageFrame.addView(mLoadingSpinner, layoutParams);
                                setLeftSideContent(mMainLayout, 1);

                            } finally {
                                synchronized (mLoaded) {
                                    mLoaded.set(true);
                                    mLoaded.notifyAll();
                                }
                            }
                        }
                    });
                }
            });
        }

        /**
         * Blocks the caller until the attach runnable has run. The fast path skips locking, and
         * the wait loop guards against spurious wakeups. Calling it on the main thread before the
         * latch is set would block the very thread that has to set it.
         */
        protected void isLoaded() throws InterruptedException {
            if (mLoaded.get()) {
                return;
            }
            synchronized (mLoaded) {
                while (!mLoaded.get()) {
                    mLoaded.wait();
                }
            }
        }

        /**
         * A null bitmap only shows the spinner and leaves the last image in place; a real bitmap
         * hides the spinner and replaces the image.
         */
        protected void setImage(Bitmap bitmap) {
            if (bitmap == null) {
                mLoadingSpinner.setVisibility(VISIBLE);
            } else {
                mLoadingSpinner.setVisibility(GONE);
                mImage.setImageBitmap(bitmap);
            }
        }

        public int getImageMissingResource() {
            return mImageMissingResource;
        }

        public void setImageMissingResource(int res) {
            mImageMissingResource = res;
        }

        /**
         * Runs on the setProject background task. The local interrupted flag is shared with the
         * runnables this call posts, so updates still queued after this load is superseded become
         * no-ops. For a null project only the spinner is shown.
         */
        public void setProject(final DTO projectDTO) throws InterruptedException {
            final AtomicBoolean interrupted = new AtomicBoolean(false);

            try {
                isLoaded();

                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }

                if (projectDTO == null) {
                    // This runnable does not check the interrupted flag, unlike the ones posted on
                    // the non-null path.
                    post(() -> setImage(null));
                } else {
                    post(() -> {
                        if (interrupted.get()) {
                            return;
                        }

                        setImage(null);
                    });

                    // Waits until the layout has been measured; before that, the image view would
                    // report a width and height of 0 to the fit-inside loader.
                    isMeasured();

                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }

                    try {
                        final AtomicBoolean ok = new AtomicBoolean();
                        // Never throws for an ordinary load failure: it returns a tinted fallback
                        // image instead, so only an interruption leaves this block early.
                        final Bitmap bitmap = loadProjectPreviewOrError(getContext(), projectDTO,
                                mServiceProjects, mImage.getMeasuredWidth(),
                                mImage.getMeasuredHeight(), mImageMissingResource, ok);

                        if (Thread.currentThread().isInterrupted()) {
                            throw new InterruptedException();
                        }

                        // The bitmap is applied only if this load has not been interrupted in the
                        // meantime. This keeps a slow, stale preview from overwriting a newer one.
                        post(() -> {
                            if (interrupted.get()) {
                                return;
                            }

                            mLoadingSpinner.setVisibility(GONE);
                            mImage.setImageBitmap(bitmap);
                        });

                    } catch (InterruptedException e) {
                        throw e;
                    }
                }

                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }
            } catch (InterruptedException t) {
                // Marks the posted runnables as stale before rethrowing, so the background task
                // ends with an Interrupted result.
                interrupted.set(true);
                throw t;
            }
        }
    }

    /**
     * Contract for the right column. setProject is called on the background task thread and throws
     * InterruptedException when a newer selection supersedes it.
     */
    public interface IOptions {
        void setProject(final DTO projectDTO) throws InterruptedException;
    }

    /**
     * Right column: two text lines, an optional third text area and a list of option rows.
     * Subclasses supply the rows in createOptions, and the shared handlers use mCurrent and
     * mDebounceLock.
     */
    public abstract class OptionsBase implements IOptions {
        protected ViewGroup mMainLayout;
        protected ViewGroup mOptionsLayout;
        protected TextView mTextLine1;
        protected TextView mTextLine2;
        protected LinearLayout mTextLine3Layout;
        protected ViewGroup mTexts;
        protected AtomicBoolean mLoaded = new AtomicBoolean(false);

        protected OptionsBase() {
            UIController.asyncViewInit(() -> {
                SimpleDateFormat sdf;
                // The date pattern comes from a string resource. If the pattern is invalid, the
                // error is logged and the locale's default SimpleDateFormat is used instead.
                try {
                    sdf = new SimpleDateFormat(getContext().getString(R.string.pm_tile_lastsavedat_datepattern));
                } catch (IllegalArgumentException e) {
                    LoggerFactory.getLogger(getClass()).error("the date pattern is wrong: " + getContext().getString(R.string.pm_tile_lastsavedat_datepattern));
                    sdf = new SimpleDateFormat();
                }
                mSdf = sdf;

                // Here this is the OptionsBase instance, the same monitor its posted attach
                // runnable uses.
                synchronized (this) {
                    mMainLayout = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.project_details_options, null);
                    mOptionsLayout = mMainLayout.findViewById(R.id.options_layout);
                    mTexts = mMainLayout.findViewById(R.id.texts);
                    mTextLine1 = mTexts.findViewById(R.id.text_line1);
                    mTextLine2 = mTexts.findViewById(R.id.text_line2);
                    mTextLine3Layout = mTexts.findViewById(R.id.text_line3_layout);
                    mTextLine1.setText("");
                    mTextLine2.setText("");

                    mTextLine1.setTextAppearance(getContext(),
                            UIProperties.IsScreenTablet() ? R.style.TextAppearance_Medium : R.style.TextAppearance_Small);
                    mTextLine2.setTextAppearance(getContext(),
                            UIProperties.IsScreenTablet() ? R.style.TextAppearance_Medium : R.style.TextAppearance_Small);
                    // Each option call inside createOptions posts its own addView. Because the
                    // handler runs runnables in FIFO order, all rows are added before the attach
                    // runnable below runs and sets mLoaded.
                    createOptions();
                    fillTextLine3Layout(mTextLine3Layout);
                }

                post(() -> {
                    synchronized (this) {
                        try {
                            setRightSideContent(mMainLayout, 1);
                        } finally {
                            synchronized (mLoaded) {
                                mLoaded.set(true);
                                mLoaded.notifyAll();
                            }
                        }
                    }
                });
            });

        }

        protected abstract void createOptions();

        /**
         * Empty hook for subclasses that want to put extra content into the third text line.
         */
        protected void fillTextLine3Layout(LinearLayout textLine3Layout) {
        }

        /**
         * Debounced for 500 ms. The confirmation text depends on whether the current project is
         * online. On yes, the project is deleted by its primary id and the parent is asked to
         * close this view.
         */
        void onClickDelete(final View view) {
            mDebounceLock.tryDebounced(500, () -> {
                final CurrentData current;
                synchronized (ViewProjectDetails.this) {
                    current = mCurrent;
                }

                if (current == null) {
                    return;
                }

                final String displayName = current.projectDTO.get(DTDisplayName.class, "");
                final String text = current.online ?
                        getContext().getString(R.string.pm_msg_reallydelete_on_cewe_myphotos, displayName) :
                        getContext().getString(R.string.pm_msg_reallydelete, displayName);

                DialogBuilderFactory.showNoYesDialog(getContext(),
                        null,
                        TextRes.from(text),
                        Dialog::dismiss,
                        d -> {
                            d.dismiss();
                            // Uses the snapshot captured when the click was handled, not whatever
                            // mCurrent holds when the dialog is confirmed.
                            mServiceProjects.delete(current.primaryId, true);
                            parentCloseView();
                        });
            });
        }

        protected void setTextLine1(final CharSequence text) {
            mTextLine1.setText(text);
        }

        protected void setTextLine2(final CharSequence text) {
            mTextLine2.setText(text);
        }

        /**
         * Inflates the row on the calling thread and returns it at once, so callers can keep a
         * reference before it is attached. Attaching, captions and listeners are posted, and every
         * row starts as GONE until setProject decides its visibility.
         */
        protected View option(final String caption, final OnClickListener clickListener,
                              final OnClickListener infoClickListener) {
            final ViewGroup option = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.project_details_option, null);

            // The same monitor guards the posted setup, so the row is not configured while this
            // thread is still working on it.
            synchronized (option) {
                final TextView captionView = option.findViewById(R.id.option_text);
                View infoImage = option.findViewById(R.id.info_button);

                post(() -> {
                    synchronized (option) {
                        option.setVisibility(GONE);
                        mOptionsLayout.addView(option);
                        option.setOnClickListener(clickListener);
                        captionView.setText(caption);
                        captionView.setTextAppearance(getContext(),
                                UIProperties.IsScreenTablet() ? R.style.TextAppearance_Medium : R.style.TextAppearance_Small);
                        captionView.setTextColor(getContext().getResources().getColor(R.color.href));
                        if (infoClickListener != null) {
                            infoImage.setOnClickListener(infoClickListener);
                        } else {
                            // INVISIBLE rather than GONE, so the info button keeps its space and
                            // captions stay aligned with rows that have one.
                            infoImage.setVisibility(INVISIBLE);
                        }
                    }
                });

                return option;
            }
        }

        protected View option(@StringRes int caption, final OnClickListener clickListener,
                              final OnClickListener infoClickListener) {
            return option(getContext().getResources().getString(caption), clickListener, infoClickListener);
        }

        /**
         * Same blocking wait as Preview.isLoaded, but on this column's latch.
         */
        protected void isLoaded() throws InterruptedException {
            if (mLoaded.get()) {
                return;
            }

            synchronized (mLoaded) {
                while (!mLoaded.get()) {
                    mLoaded.wait();
                }
            }
        }
    }

    /**
     * Default set of actions. Which rows are visible depends on whether the project is online, the
     * cloud source, the snapshot count and the renaming flag.
     */
    protected class Options extends OptionsBase {
        private View mOptionEdit;
        private View mOptionExport;
        private View mOptionDelete;
        private View mOptionRestore;
        private View mOptionDuplicate;
        private View mOptionUpload;
        private View mOptionRename;
        private View mOptionDownload;
        private View mOptionGlossy;

        Options(final boolean renamingAllowed) {
            // Read only in setProject, where it decides whether the rename row is shown.
            mRenamingAllowed = renamingAllowed;
        }

        @Override
        protected void createOptions() {
            if (mOptionsLayout != null) {
                mOptionsLayout.removeAllViews();
            }
            mOptionEdit = option(R.string.open, this::onClickEdit, null);
            mOptionDuplicate = option(R.string.duplicate_project, this::onClickDuplicate, null);
            mOptionDelete = option(R.string.editor_contextmenu_delete, this::onClickDelete, null);
            mOptionRestore = option(R.string.pm_action_restore, this::onClickRestore, null);
            mOptionExport = option(R.string.pm_action_export, this::onClickExport, null);
            mOptionUpload = option(R.string.online_projects_upload, this::onClickUpload, null);
            mOptionRename = option(R.string.pm_action_rename, this::onClickRename, null);
            mOptionDownload = option(R.string.online_projects_download, this::onClickDownload, null);
        }

        @Override
        public void setProject(final DTO projectDTO) throws InterruptedException {
            final AtomicBoolean interrupted = new AtomicBoolean(false);

            try {
                isLoaded();

                // clear texts and hide all options until the new project is evaluated
                post(() -> {
                    synchronized (this) {
                        if (interrupted.get()) {
                            return;
                        }
                        setTextLine1(null);
                        setTextLine2(null);
                        mOptionExport.setVisibility(GONE);
                        mOptionRestore.setVisibility(GONE);
                        mOptionDelete.setVisibility(GONE);
                        mOptionDuplicate.setVisibility(GONE);
                        mOptionEdit.setVisibility(GONE);
                        mOptionUpload.setVisibility(GONE);
                        mOptionRename.setVisibility(GONE);
                        mOptionDownload.setVisibility(GONE);
                    }
                });

                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }

                final CurrentData current;
                synchronized (ViewProjectDetails.this) {
                    current = mCurrent;
                }

                // With no current project the column stays in the cleared, all-hidden state posted
                // above.
                if (current == null) {
                    return;
                }

                final int editVisibility = current.online ? GONE : VISIBLE;
                final int duplicateVisibility = current.online ? GONE : VISIBLE;
                final int exportVisibility = current.online ? GONE : VISIBLE;
                // Upload is offered only for a local project, and only when the source manager can
                // resolve the source with id "SourceCWCloud".
                final int uploadVisibility = current.online || !SM.get().getSourceBySourceId("SourceCWCloud").isPresent() ? GONE : VISIBLE;
                final int renameVisibility = !current.online && mRenamingAllowed ? VISIBLE : GONE;
                final int downloadVisibility = current.online ? VISIBLE : GONE;

                final String displayName = projectDTO.get(DTDisplayName.class, "");
                // Falls back to the localized "unnamed" title when the project has no display
                // name.
                final String title = displayName.isEmpty() ? getContext().getString(R.string.as_title_project_unnamed) : displayName;
                final String description = ViewProject.getProjectDescription(getContext(), projectDTO);

                if (Thread.currentThread().isInterrupted()) {
                    throw new InterruptedException();
                }

                // Restore needs at least two snapshots, so a project with a single snapshot never
                // shows it. The snapshot lookup happens here on the background thread, not in the
                // posted runnable.
                final int restoreVisibility = !current.online
                        && ViewProjectLocal.getSnapshots(getContext(), mServiceProjects, current.primaryId).size() >= 2 ? VISIBLE : GONE;

                post(() -> {
                    synchronized (this) {
                        if (interrupted.get()) {
                            return;
                        }
                        setTextLine1(description);
                        setTextLine2(title);
                        // Delete is shown for every current project, online or local.
                        mOptionDelete.setVisibility(VISIBLE);
                        mOptionEdit.setVisibility(editVisibility);
                        mOptionDuplicate.setVisibility(duplicateVisibility);
                        mOptionRestore.setVisibility(restoreVisibility);
                        mOptionExport.setVisibility(exportVisibility);
                        mOptionUpload.setVisibility(uploadVisibility);
                        mOptionRename.setVisibility(renameVisibility);
                        mOptionDownload.setVisibility(downloadVisibility);
                    }
                });
            } catch (InterruptedException e) {
                interrupted.set(true);
                throw e;
            }
        }

        private void changeGlossyMatt(View optionView) {
            // With the project in the cart alongside other projects, the user picks a paper type
            // that is applied to both the project and the cart. Otherwise only the project is
            // toggled, and a missing paper type counts as glossy, so it becomes matt. Both paths
            // then notify a data change and close.
            mDebounceLock.tryLocked(() -> {
                if (UtilGlossMat.isProjectInCart(getContext(), mCurrent.primaryId) && !UtilGlossMat.isOnlyProjectInCart(getContext(), mCurrent.primaryId)) {
                    UtilDialog.showGlossyOrMatDialog(getContext(),
                            () -> {
                                UtilGlossMat.changeGlossOfProject(getContext(), mCurrent.primaryId, DTPhotoPaperType.PhotoPaperType.GLOSSY);
                                UtilGlossMat.changeGlossOfCart(getContext(), DTPhotoPaperType.PhotoPaperType.GLOSSY);
                                onDataSetChanged();
                                parentCloseView();
                            },
                            () -> {
                                UtilGlossMat.changeGlossOfProject(getContext(), mCurrent.primaryId, DTPhotoPaperType.PhotoPaperType.MATT);
                                UtilGlossMat.changeGlossOfCart(getContext(), DTPhotoPaperType.PhotoPaperType.MATT);
                                onDataSetChanged();
                                parentCloseView();
                            },
                            "Dieses Projekt befindet sich im Warenkorb."
                                    + getResources().getString(R.string.dialog_non_gloss_conform));
                } else {
                    PhotoPaperType projectGloss = mCurrent.projectDTO.get(DTPhotoPaperType.class, PhotoPaperType.GLOSSY);

                    if (PhotoPaperType.GLOSSY.equals(projectGloss)) {
                        UtilGlossMat.changeGlossOfProject(getContext(), mCurrent.primaryId, DTPhotoPaperType.PhotoPaperType.MATT);
                    } else {
                        UtilGlossMat.changeGlossOfProject(getContext(), mCurrent.primaryId, DTPhotoPaperType.PhotoPaperType.GLOSSY);
                    }
                    onDataSetChanged();
                    parentCloseView();
                }
            });
        }

        void onClickDownload(final View view) {
            // Uses the lock without a timed debounce and hands the download to ViewProjectRemote
            // using the project's first id segment, which setProject stored as primaryId for
            // online projects.
            mDebounceLock.tryLocked(() -> {
                final CurrentData current;
                synchronized (ViewProjectDetails.this) {
                    current = mCurrent;
                }

                if (current != null) {
                    ViewProjectRemote.onClickDownload(getContext(), mMobileWarningInfoProvider, mServiceProjects,
                            mAnalytics, current.primaryId);
                    parentCloseView();
                }
            });
        }

        /**
         * Locks without a timed debounce because the editor opens asynchronously. The lock is
         * released with a delay after the forked edit step and again from openEditor's callback.
         * It is released right away when no project is current or starting the fork itself throws.
         */
        void onClickEdit(final View view) {
            // Fails fast while any other action holds the shared lock.
            if (!mDebounceLock.tryLock()) {
                return;
            }

            try {

                final CurrentData current;
                synchronized (ViewProjectDetails.this) {
                    current = mCurrent;
                }

                if (current != null) {
                    Forked.forkRun(() -> {
                        try {
                            editIfCartAndTradingPartnerSupportGlossSettings(current);
                        } finally {
                            // Released 500 ms after the edit step returns, whether or not a dialog
                            // was shown or the editor was opened.
                            mDebounceLock.unlockDelayed(500);
                        }

                    });
                } else {
                    mDebounceLock.unlock();
                }

            } catch (Throwable t) {
                // Reached only if starting the fork throws; the lock is freed before rethrowing so
                // later clicks are not blocked.
                mDebounceLock.unlock();
                throw t;
            }
        }

        void onClickDuplicate(final View view) {
            // Debounced for 500 ms. A project without a primary id is skipped. Otherwise it is
            // cloned with the localized "copy of" text as the name argument, and the view closes.
            mDebounceLock.tryDebounced(500, () -> {
                final CurrentData current;
                synchronized (ViewProjectDetails.this) {
                    current = mCurrent;
                }
                if (current == null || current.primaryId == null) {
                    return;
                }

                ProjectType.fromId(current.projectDTO.get(DTProjectType.class, ""));

                mServiceProjects.clone(current.primaryId, Optional.some(getContext().getString(R.string.pm_copy_of)));
                parentCloseView();
            });
        }

        void onClickRestore(final View view) {
            // The snapshot list is loaded again at click time, so the restore dialog reflects the
            // current state rather than the list counted in setProject.
            mDebounceLock.tryDebounced(500, () -> {
                final CurrentData current;

                synchronized (ViewProjectDetails.this) {
                    current = mCurrent;
                }

                if (current == null) {
                    return;
                }

                ViewProjectLocal.onRestore(getContext(),
                        mServiceProjects,
                        current.projectDTO,
                        current.primaryId, ViewProjectLocal.getSnapshots(getContext(), mServiceProjects, current.primaryId),
                        mSdf,
                        mAnalytics,
                        () -> parentCloseView());
            });
        }

        void onClickExport(final View view) {
            // Debounced for 500 ms, then exports the current project through ViewProjectLocal and
            // closes this view when that flow completes.
            mDebounceLock.tryDebounced(500, () -> {

                final CurrentData current;

                synchronized (ViewProjectDetails.this) {
                    current = mCurrent;
                }

                if (current == null) {
                    return;
                }

                ViewProjectLocal.onExport(getContext(),
                        current.projectDTO,
                        current.primaryId,
                        mAnalytics,
                        mServiceProjects,
                        () -> parentCloseView());
            });
        }

        void onClickUpload(final View view) {
            // Reads the PPM2MCF export switch from the configuration module and the resources
            // factory from the resources module. Both are passed to the upload flow together with
            // the app cache directory.
            mDebounceLock.tryLocked(() -> {
                final CurrentData current;

                synchronized (ViewProjectDetails.this) {
                    current = mCurrent;
                }

                if (current == null) {
                    return;
                }

                boolean ppm2mcfEnabled = getController().getCEWE().getModule(CWMConfiguration.class).getPhotoworldConfiguration().isPPM2MCFExportEnabled();
                CWResourcesFactory resourcesFactory = mController.getCEWE().getModule(CWMResources.class).getFactory();
                ViewProjectLocal.onUpload(getContext(),
                        current.primaryId, mMobileWarningInfoProvider,
                        mServiceProjects,
                        mAnalytics,
                        () -> parentCloseView(),
                        resourcesFactory,
                        mController.getContext().getCacheDir(),
                        ppm2mcfEnabled);
            });
        }

        void onClickRename(final View view) {
            // Debounced for 500 ms. The rename dialog runs in ViewProjectLocal, which calls back
            // to close this view.
            mDebounceLock.tryDebounced(500, () -> {

                final CurrentData current;

                synchronized (ViewProjectDetails.this) {
                    current = mCurrent;
                }

                if (current == null) {
                    return;
                }

                ViewProjectLocal.onRename(getContext(), current.projectDTO, current.primaryId,
                        mServiceProjects,
                        () -> parentCloseView());
            });
        }

        private boolean mRenamingAllowed;

        /**
         * Opens the editor for the given project. For photo print projects the paper type of the project is first
         * checked against the available papers and the paper type of the cart.
         */
        private void editIfCartAndTradingPartnerSupportGlossSettings(final CurrentData current) {
            final String projectTypeId = current.projectDTO.get(DTProjectType.class, "");
            final ProjectType projectType = ProjectType.fromId(projectTypeId);

            // Only photo print projects go through the paper checks; every other type opens the
            // editor directly.
            if (!ProjectType.PHOTODESK_XTCI.equals(projectType)) {
                openEditor(current);
                return;
            }

            // A project without a stored paper type is treated as glossy.
            PhotoPaperType projectGloss = current.projectDTO.get(DTPhotoPaperType.class, PhotoPaperType.GLOSSY);

            // If the project is matt but no premium matt paper is available, confirming the dialog
            // switches the project to glossy and then opens it. If the dialog is not confirmed,
            // only onClickEdit's delayed unlock frees the lock.
            if (PhotoPaperType.MATT.equals(projectGloss) && !UtilGlossMat.hasPremiumPhotosMat(getContext())) {
                UtilDialog.showMatUnsupportedDialog(getContext(), () -> {
                    UtilGlossMat.changeGlossOfProject(getContext(), current.primaryId, PhotoPaperType.GLOSSY);
                    openEditor(current);

                }, getResources().getString(R.string.dialog_no_mat_available));
                return;
            }

            final PhotoPaperType cartGloss = UtilGlossMat.getGlossSettingOfCart(getContext());
            // A null cart setting means there is no conflict. Example: cart GLOSSY and project
            // MATT, with matt available, offers to switch the project to glossy. Confirming
            // switches it, logs PRINTS_PROJECTS_SWITCH and opens the editor; cancelling only logs
            // PRINTS_PROJECTS_CANCEL.
            if (cartGloss != null && !cartGloss.equals(projectGloss)) {


                final String printerName = ProductData.getPhotoprintProductName(getContext());
                final String glossName = cartGloss == DTPhotoPaperType.PhotoPaperType.GLOSSY ? getContext().getString(R.string.glossy) : getContext().getString(R.string.mat);
                final String msg = getContext().getString(R.string.dialog_change_gloss_info_projects, printerName, glossName);
                final String title = printerName + " " + glossName;

                UtilDialog.showSingleOptionDialog(getContext(),
                        () -> {
                            UtilGlossMat.changeGlossOfProject(getContext(), current.primaryId, cartGloss);
                            // Analytics run on their own forked thread, so the dialog callback
                            // goes on to open the editor without waiting for them.
                            Forked.forkRunIgnoreInterrupt(() -> {
                                AbsApplicationCewe.getAnalytics(getContext()).eventIssue(IssueAction.PRINTS_PROJECTS_SWITCH);

                            });

                            openEditor(current);
                        },
                        msg,
                        title,
                        () -> {
                            Forked.forkRunIgnoreInterrupt(() -> {
                                AbsApplicationCewe.getAnalytics(getContext()).eventIssue(IssueAction.PRINTS_PROJECTS_CANCEL);
                            });
                        });


            } else {
                openEditor(current);
            }
        }
    }

    public ViewProjectDetails(final UIController controller, final ServiceProjects serviceProjects, final AbsAnalyticsCewe analyticsCewe, final AdapterPageWorkspace.MobileWarningInfoProvider mobileWarningInfoProvider) {
        // Steps in order: wire the services, set the column ratio, add the waiting overlay and
        // hide it, then create both columns under the view's lock. Each column attaches itself
        // asynchronously afterwards.
        super(controller.getContext());
        mController = controller;
        mColumns = this;
        mServiceProjects = serviceProjects;
        mWorkspace = mServiceProjects.getWorkspace();
        setSplitRatio();
        mAnalytics = analyticsCewe;
        mMobileWarningInfoProvider = mobileWarningInfoProvider;

        addView(mWaitingView = new WaitingView(getContext()));

        hideWait();
        synchronized (this) {
            mPreview = new Preview();
            mPreview.setImageMissingResource(DEFAULT_IMAGE_MISSING_RESOURCE);

            // Overridable hook; subclasses can supply a different IOptions for the right column.
            mOptions = createOptions();
        }
    }

    protected void resetCurrent() {
        // Clears the selection without locking and without interrupting the running task. The next
        // setProject with the same id therefore no longer returns early.
        mCurrent = null;
    }

    protected void showWait() {
        mWaitingView.showWait();
    }

    protected void hideWait() {
        mWaitingView.hideWait();
    }

    private void setSplitRatio() {
        // Called again on every configuration change, so rotating the device switches between the
        // 3:2 and 1:1 ratios.
        if (isLandscapeTablet()) {
            mColumns.setSplitRatio(3, 2);
        } else {
            mColumns.setSplitRatio(1, 1);
        }
    }

    @Override
    protected void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setSplitRatio();
    }


    private boolean isLandscapeTablet() {
        // Compares pixel width with pixel height, so a square display counts as portrait.
        return (getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels) && UIProperties.IsScreenTablet();
    }

    /**
     * Empty hook; the glossy/matt change calls it after changing the paper type.
     */
    public void onDataSetChanged() {

    }

    /**
     * Empty hook called after actions complete; subclasses close the surrounding container here.
     */
    protected void parentCloseView() {

    }

    protected UIController getController() {
        return mController;
    }

    protected boolean allLoaded() {
        // True once the preview is attached and its frame has a measured height above 0. It gates
        // the mMeasured latch.
        return mPreview.mLoaded.get() && mPreview.mImageFrame != null && mPreview.mImageFrame.getMeasuredHeight() > 0;
    }

    public static boolean isOnlineProject(final DTO projectDTO) {
        // Uses the same data source id prefix that setProject uses to mark a project as online.
        return projectDTO.getDataSourceId().startsWith("cmp-only-project");
    }

    public synchronized void setProject(final DTO projectDTO) {
        // Returns early when the id is unchanged, or when null is passed and nothing is selected.
        // Otherwise the running task is interrupted and mCurrent replaced. Online ids store the
        // first segment as primary and the last as secondary. Local ids store the last segment as
        // primary and the remote project id as secondary, or null when that id is empty.
        final Id projectId = projectDTO != null ? projectDTO.get(DTId.class).get() : null;
        if (mCurrent != null && projectId != null && projectId.equals(mCurrent.projectId)) {
            return; // is already set
        }

        if (projectId == null && mCurrent == null) {
            return;
        }

        // interrupt the currently running
        mSetProject.interrupt();

        if (projectId != null) {
            // prepare the new payload
            final CurrentData current = new CurrentData();
            current.projectDTO = projectDTO;

            current.projectId = projectId;
            if (projectId.getDataSourceId().startsWith("cmp-only-project")) {
                current.primaryId = projectId.getSegment(0);
                current.secondaryId = projectId.getLastSegment();
                current.online = true;
            } else {
                current.primaryId = projectId.getLastSegment();
                final String secondaryId = projectDTO.get(DTRemoteProjectId.class).get("");
                current.secondaryId = secondaryId.isEmpty() ? null : secondaryId;
                current.online = false;
            }

            mCurrent = current;
        } else {
            mCurrent = null;
        }

        final Task previousTask = mSetProject;
        // Each new task first awaits the previous one, so option and preview updates never overlap
        // and always run in the order of the calls.
        mSetProject = Task.create(Exec.inBackground(), () -> {
            try {
                final Result previousResult = previousTask.await();
                // An interruption of the previous task is expected after interrupt() above; its
                // result is only logged.
                if (previousResult.hasErr() && ((AsyncErr) previousResult.getErr()).getType() == AsyncErr.AsyncErrType.Interrupted) {
                    previousResult.logErr();
                }

                try {
                    // Texts and options are refreshed before the preview load starts.
                    mOptions.setProject(projectDTO);
                    mPreview.setProject(projectDTO);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // Turns an interruption into an Interrupted AsyncErr result, which the next
                    // task in the chain picks up and logs.
                    return Result.err(new AsyncErr(AsyncErr.AsyncErrType.Interrupted, e));
                }
            } catch (Throwable t) {
                t.printStackTrace();
                throw t; // rethrow
            }

            return Result.none();
        });
    }

    @Override
    public boolean post(Runnable runnable) {
        // Throws when the handler refuses the runnable, for example when its looper is quitting,
        // so an update is never dropped without notice.
        final boolean posted = mHandler.post(runnable);
        if (!posted) {
            throw new RuntimeException();
        }
        return posted;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // allLoaded is read before super.onMeasure, so it reflects the previous pass. The frame's
        // first measure reports a height of 0, which means the latch is set on a later pass at the
        // earliest.
        final boolean loaded = allLoaded();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (MeasureSpec.getSize(heightMeasureSpec) > 0 && loaded) {
            if (!mMeasured.get()) {
                synchronized (mMeasured) {
                    mMeasured.set(true);
                    mMeasured.notifyAll();
                }
            }
        }
    }

    /**
     * Same fast-path-then-wait pattern as isLoaded, on the shared mMeasured latch.
     */
    protected void isMeasured() throws InterruptedException {
        if (mMeasured.get()) {
            return;
        }

        synchronized (mMeasured) {
            while (!mMeasured.get()) {
                mMeasured.wait();
            }
        }
    }

    protected IOptions createOptions() {
        // Default column with renaming allowed.
        return new Options(true);
    }

    /**
     * Opens the editor for the given project, then closes this view and releases the debounce
     * lock.
     */
    private void openEditor(final CurrentData current) {
        ((AbsUIS) mController.getCurrentUIS()).openWorkspaceProject(mWorkspace, current.primaryId, () -> {
            parentCloseView();
            mDebounceLock.unlockDelayed(500);
        });
    }

    /**
     * Filled completely inside setProject before being published to mCurrent, and not changed
     * afterwards.
     */
    static class CurrentData {
        DTO projectDTO;
        String primaryId;
        String secondaryId;
        Id projectId;
        boolean online;

    }


    /**
     * Online projects load the remote preview by their first id segment. Local projects fit the
     * teaser image from the project's own data source into width by height. A failed decode is
     * rethrown as InterruptedException when its trace contains one; otherwise it is logged and
     * thrown.
     */
    public static IBitmap loadProjectPreview(final DTO projectDTO,
                                             final ServiceProjects serviceProjects,
                                             final int width, final int height) throws Exception {

        if (ViewProjectDetails.isOnlineProject(projectDTO)) {
            final String docId = projectDTO.get(DTId.class).get().getSegment(0);
            return ViewProjectRemote.loadPreview(serviceProjects, docId);
        } else {
            // local project: load the teaser image from the project's data source
            final Id lastId = projectDTO.get(DTId.class).get();
            final String projectId = lastId.getLastSegment();
            final BitmapLookAndFeel fitInside = BitmapLookAndFeelFactory.fitInside(AndroidGraphics.getInstance(), width, height);

            // Opens the project's data source; the finally block below releases it on both success
            // and failure.
            final DataSource dataSource = serviceProjects.getWorkspace().loadProjectDataSource(projectId, false).get();
            try {
                final DataSourcePool dataSourcePool = DataSourcePool.create(dataSource);
                // Lookups through the pool go through the shared VFS cache.
                dataSourcePool.setCache(VFS.getCache());
                final BitmapLookAndFeel.AdvancedBitmapResult result = fitInside.execute(dataSourcePool,
                        Path.create(CWProject.EXTRA_IMAGE_FOLDER_ID, CWProject.EXTRA_IMAGE_TEASER_ID).toId("data" + projectId), StandardBitmapLoader.SLOPPY);

                final IBitmap bitmap = result.getBitmap().asNullable();
                if (bitmap == null) {
                    // Only the first decoder error is inspected when no bitmap was produced.
                    final DecErr decErr = result.getDecoderError().get(0);
                    final Err.ErrException e = decErr.asException();
                    if (Objects.traceContains(e, InterruptedException.class)) {
                        throw new InterruptedException();
                    }

                    Log.e(ViewProjectDetails.class, "Failed to load preview for " + projectId, e);
                    throw e;
                } else {
                    if (Thread.currentThread().isInterrupted()) {
                        throw new InterruptedException();
                    }
                    return bitmap;
                }
            } finally {
                Lang.destroy(dataSource);
            }
        }
    }

    public static Bitmap loadProjectPreviewOrError(final Context context,
                                                   final DTO projectDTO,
                                                   final ServiceProjects serviceProjects,
                                                   final int width, final int height,
                                                   final int imageMissingResource,
                                                   final AtomicBoolean ok) throws InterruptedException {
        // Only InterruptedException escapes. Any other failure sets ok to false and returns the
        // missing-image drawable, or the default when the resource is 0, as a light-gray SRC_ATOP
        // tinted copy. If decoding the resource yields null, null is returned.
        try {
            final IBitmap bitmap = loadProjectPreview(projectDTO, serviceProjects, width, height);
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }

            if (ok != null) {
                ok.set(true);
            }

            // Expects the loader to return the Android bitmap wrapper.
            return ((AndroidBitmap) bitmap).unwrap();
        } catch (InterruptedException e) {
            throw e;
        } catch (Throwable t) {
            if (ok != null) {
                ok.set(false);
            }
            // A resource id of 0 selects DEFAULT_IMAGE_MISSING_RESOURCE.
            final int resId = imageMissingResource == 0 ? DEFAULT_IMAGE_MISSING_RESOURCE : imageMissingResource;

            Bitmap resBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            if (resBitmap != null) {
                final IBitmap ibitmap = AndroidBitmap.wrap(resBitmap);

                // tint a mutable copy of the fallback image
                final IBitmap copy = UtilBitmap.copy(ibitmap);

                resBitmap = ((AndroidBitmap) copy).unwrap();
                UtilsBitmap.tint(resBitmap, PorterDuff.Mode.SRC_ATOP, Color.LTGRAY);
            }

            // The interrupt flag is checked again after the fallback work, so a superseded load
            // does not return a bitmap.
            if (Thread.currentThread().isInterrupted()) {
                throw new InterruptedException();
            }

            return resBitmap;
        }
    }
}
