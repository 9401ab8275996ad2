/*
 * Drives a picker view that switches between the list of sources and the entries of one directory.
 * Both are shown in one frame, with a shared progress indicator on top. load, showSources and
 * showDirectory change the location state: the source, the current directory, the root, the
 * explicit-root flag and the opened-from map. goUp and canGoUp read that state to decide where
 * going up leads, and getWayUp and setWayUp save and restore the parts other than the directory
 * shown. Each directory shown gets a new DTOAdapter and view getter, after the old adapter is
 * destroyed. Taps, long presses and double taps on the list become listener calls and selection
 * toggles. Selection changes repaint the visible image views on the main thread.
 */
package de.brilaro.android.filepicker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import de.brilaro.android.core.app2.service.ServicePermissions;
import de.brilaro.android.core.ui.dialogs.Dlg;
import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;
import de.brilaro.android.core.ui.mvw.widgets.MVW_BasicScrollList;
import de.brilaro.android.core.ui.mvw.widgets.MVW_ExperienceVert;
import de.brilaro.android.datasourceviewgetter.IDataSourceViewGetter;
import de.brilaro.android.datasourceviewgetter.ImplDataSourceViewGetter;
import de.brilaro.android.fileselection.FileSelection;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.android.views.ViewImage2;
import de.brilaro.android.views.ViewVideo;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.LoggerFactory;

import std.None;
import std.Optional;
import std.Result;
import std.concurrent.AsyncErr;
import std.concurrent.Exec;
import std.concurrent.Task;
import std.datasource.DS;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.Id;

/**
 * The file picker that {@link FilePickerBuilder} builds. Its view shows either its root, the photo
 * sources ({@link FilePickerViewSources}), or the entries of one directory of a source, read page
 * by page through a {@link DTOAdapter}. Tapping a source or a directory opens it; going up leads
 * from a directory to its parent, and from the top of a source (or from the directory that was
 * loaded as root) nowhere; a directory opened by a tap leads back up to the directory it was
 * opened from, which is not its parent where the source lists it elsewhere. Files are selected
 * into the picker's {@link IFileSelection} with the gesture of the
 * {@link IFilePicker.SelectionStartMode}; image views show whether they are selected.
 */
class FilePicker implements IFilePicker, IFilePickerLoadingViewControl {

    /** how long loading must last before a loading that is not shown at once shows, in ms */
    private static final long LOADING_DELAY = 300;

    private final Context mContext;
    private final ContextProvider mContextProvider;
    private final ServicePermissions<?> mServicePermissions;
    private final SelectionStartMode mSelectionStartMode;
    private final FilePickerSettings.ViewTypeFiles mViewTypeFiles;
    private final FilePickerBuilder mBuilder;
    private final IFileSelection mSelection;
    /**
     * True only when the picker built its own selection; only then does destroy destroy it, while
     * a passed selection is only unregistered from.
     */
    private final boolean mOwnsSelection;
    /**
     * Bound to the main looper; selection callbacks and delayed loading shows are posted here.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final PickerFrame mView;
    /**
     * The one progress indicator; showContent adds it again above each new content.
     */
    private final ProgressBar mProgress;
    private final FilePickerViewSources mSources;
    private final MVW_ExperienceVert mFiles;

    /**
     * Null while the sources are shown or after destroy, and replaced for each directory shown.
     * The refresh callback compares its own adapter against this field to skip stale answers.
     */
    private DTOAdapter mAdapter;
    private ISourceManager.ISource mSource;
    /** the directory shown, null while the sources are shown */
    private Id mCurrent;
    /** the directory above which going up stops */
    private Id mRoot;
    /**
     * True when the root came from setAsRoot. Going up then stops at mRoot instead of leading on
     * to the sources.
     */
    private boolean mRootSetExplicitly;
    /** the directory each directory opened by a tap was opened from, where going up leads back */
    private final Map<Id, Id> mOpenedFrom = new HashMap<>();
    /**
     * Given to each new adapter and to the selection.
     */
    private DTMimeType.MimeType.Filter mFilter;
    /**
     * The value last told to the listeners; setHasFiles calls them only when it changes.
     */
    private boolean mHasFiles = false;
    /** with SelectionStartMode.LONG_PRESS: a long press has started selecting */
    private boolean mSelecting = false;
    /**
     * The file and view of the long press under way. They are kept until the finger lifts, when
     * PickerFrame clears them and tells the listeners.
     */
    private DTO mLongPressedFile;
    private View mLongPressedView;
    /**
     * Tags of the loadings enabled now; the indicator hides only once the last tag is removed.
     */
    private final Set<String> mLoadingTags = new HashSet<>();

    private final List<OnClickListener> mClickListeners = new CopyOnWriteArrayList<>();
    private final List<OnDoubleClickListener> mDoubleClickListeners = new CopyOnWriteArrayList<>();
    private final List<OnChangeIdListener> mChangeIdListeners = new CopyOnWriteArrayList<>();
    private final List<OnLongPressListener> mLongPressListeners = new CopyOnWriteArrayList<>();
    private final List<OnChangeLocNameListener> mChangeLocNameListeners = new CopyOnWriteArrayList<>();
    private final List<OnHasFilesChangedListener> mHasFilesChangedListeners = new CopyOnWriteArrayList<>();

    /**
     * Each change of the selection posts updateSelectedViews to the main-looper handler, so the
     * views are updated on the main thread whichever thread the selection calls from.
     */
    private final IFileSelection.FileSelectionListener mSelectionListener = new IFileSelection.FileSelectionListener() {
        @Override
        public void onFilesSelected(IFileSelection selection, List<DTOContainer> files) {
            mHandler.post(FilePicker.this::updateSelectedViews);
        }

        @Override
        public void onFilesDeselected(IFileSelection selection, List<DTOContainer> files) {
            mHandler.post(FilePicker.this::updateSelectedViews);
        }

        @Override
        public void onAllFilesDeselected(IFileSelection selection, List<Id> files) {
            mHandler.post(FilePicker.this::updateSelectedViews);
        }

        @Override
        public void onPredictionChanged(IFileSelection selection) {
            mHandler.post(FilePicker.this::updateSelectedViews);
        }
    };

    /**
     * Marks each image as selected or not whenever its view is made or reused.
     */
    private final IDataSourceViewGetter.OnViewCreatedListener<View, View, View, ViewImage2, ViewVideo> mMarker =
            new IDataSourceViewGetter.OnViewCreatedListener<View, View, View, ViewImage2, ViewVideo>() {
                @Override
                public void onCreatedViewRegular(View viewRegular, int index, DTO dto, boolean reused) {
                }

                @Override
                public void onCreatedViewDirectory(View viewDirectory, int index, DTO dto, boolean reused) {
                }

                @Override
                public void onCreatedViewLoadingPage(View viewLoadingPage, boolean reused) {
                }

                // A missing entry comes through as null and is marked unselected.
                @Override
                public void onCreatedViewImage(ViewImage2 viewImage, int index, Optional<DTO> dto, boolean reused) {
                    markSelected(viewImage, dto.asNullable());
                }

                @Override
                public void onReusingViewImage(ViewImage2 viewImage, int index, Optional<DTO> dto, boolean reused) {
                    markSelected(viewImage, dto.asNullable());
                }

                @Override
                public void onCreatedViewVideo(ViewVideo viewVideo, int index, DTO dto, boolean reused) {
                }
            };

    FilePicker(FilePickerBuilder builder) {
        mBuilder = builder;
        mContextProvider = builder.mContextProvider;
        mContext = mContextProvider.getContext();
        mServicePermissions = builder.mServicePermissions;
        mSelectionStartMode = builder.mSelectionStartMode;
        mViewTypeFiles = builder.mViewTypeFiles;
        if (builder.mSelection != null) {
            mSelection = builder.mSelection;
            mOwnsSelection = false;
        } else {
            // A selection built here uses the global data source pool and two limited background
            // executors.
            mSelection = new FileSelection(SM.getDSP(), Exec.inLimitedBackground(), Exec.inLimitedBackground());
            mOwnsSelection = true;
        }
        mSelection.registerListener(mSelectionListener);

        mView = new PickerFrame(mContext);
        mSources = new FilePickerViewSources(mContext);
        mSources.setUpSourceAdapter(mContextProvider, mSelection);
        // Opening a source loads its top, with no directory, first visible file or root flag.
        mSources.setOnOpenSourceListener(source -> load(new LocationSettings(source, null, null, null)));

        mFiles = new MVW_ExperienceVert(mContext);
        mFiles.setChildrenClickable(true);
        mFiles.getClickedHandler().registerListner(this::onClicked);
        mFiles.setChildrenLongPressable(true);
        mFiles.getLongPressedHandler().registerListner(this::onLongPressed);

        mProgress = new ProgressBar(mContext);
        mProgress.setIndeterminate(true);
        // Hidden until enabledLoading shows it.
        mProgress.setVisibility(View.GONE);

        showContent(mSources.getView());
    }

    /**
     * The frame of the picker; it sees the end of each touch before its children, to tell the
     * long press listeners when the finger of a long press lifts.
     */
    private class PickerFrame extends FrameLayout {
        PickerFrame(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            int action = ev.getActionMasked();
            // Runs before the children get the event, so the lift is reported even when a child
            // consumes it; a cancel counts as a lift too. The fields are cleared before the calls,
            // so each long press is reported up at most once.
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mLongPressedView != null) {
                View view = mLongPressedView;
                DTO file = mLongPressedFile;
                mLongPressedView = null;
                mLongPressedFile = null;
                for (OnLongPressListener l : mLongPressListeners) {
                    l.onUpAfterLongPress(mSource, file, view);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
    }

    private void showContent(View content) {
        // Everything is removed, including the progress bar. The content is then added to fill the
        // frame, and the progress bar is added centred after it, so it draws on top.
        mView.removeAllViews();
        mView.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mView.addView(mProgress, params);
    }

    // ------------------------------------------------------------------ settings

    @Override
    public void setLoadingDrawable(Drawable loadingDrawable) {
        mProgress.setIndeterminateDrawable(loadingDrawable);
    }

    @Override
    public void setLoadingAlpha(float alpha) {
        mProgress.setAlpha(alpha);
    }

    @Override
    public void setContentPadding(int left, int top, int right, int bottom) {
        // Both lists get the padding, so it holds whichever one is shown later.
        mSources.setPaddingLayout(left, top, right, bottom);
        mFiles.setPaddingLayout(left, top, right, bottom);
    }

    /**
     * Shows (and selects, when a directory is selected) only the entries of the filter; the
     * directory shown is read again.
     */
    @Override
    public void setFilterMimeType(DTMimeType.MimeType.Filter pattern) {
        mFilter = pattern;
        mSelection.setFilterMimeType(pattern);
        // The directory is reopened only when one is shown, and with no file to scroll to.
        if (mSource != null && mCurrent != null) {
            showDirectory(mSource, mCurrent, null);
        }
    }

    // ------------------------------------------------------------------ location

    /**
     * Shows the sources for no settings, a sources location or an unknown source; else the
     * settings' directory of the source, or its top. A directory loaded with setAsRoot is as far
     * as going up leads.
     */
    @Override
    public void load(LocationSettings settings) {
        if (settings == null) {
            showSources();
            return;
        }
        // A sources location, or settings without a source id, skip the lookup and show the
        // sources.
        Optional<ISourceManager.ISource> source = settings.isSourcesLocation() || settings.getSourceId() == null
                ? Optional.none() : SM.get().getSourceBySourceId(settings.getSourceId());
        if (!source.isPresent()) {
            // Only a source id that cannot be found is logged; a request for the sources is not.
            if (!settings.isSourcesLocation()) {
                LoggerFactory.getLogger(FilePicker.class).warn("no source " + settings.getSourceId() + ", showing the sources");
            }
            showSources();
            return;
        }
        // The top of a source is the empty id of its data source, and it is the directory used
        // when the settings name none.
        Id top = Id.createEmpty(source.get().getDataSource().getId());
        Id directory = settings.getDirectory().get(top);
        // With setAsRoot, the loaded directory becomes a hard stop for going up. Otherwise the
        // source's top is the root, and going up from it leads to the sources.
        if (settings.isSetAsRoot().get(false)) {
            mRoot = directory;
            mRootSetExplicitly = true;
        } else {
            mRoot = top;
            mRootSetExplicitly = false;
        }
        showDirectory(source.get(), directory, settings.getFirstVisibleFile().asNullable());
    }

    private void showSources() {
        // Unlike the other location fields, mOpenedFrom and mRootSetExplicitly are not reset here;
        // the listeners get a null source and no id or name.
        destroyAdapter();
        mSource = null;
        mCurrent = null;
        mRoot = null;
        setHasFiles(false);
        showContent(mSources.getView());
        for (OnChangeIdListener l : mChangeIdListeners) {
            l.onHasChangedId(null, Optional.none());
        }
        for (OnChangeLocNameListener l : mChangeLocNameListeners) {
            l.onHasChangedLocName(Optional.none());
        }
    }

    private void showDirectory(ISourceManager.ISource source, Id directory, Id firstVisibleFile) {
        // The old adapter is destroyed before the fields change and the new adapter is made.
        destroyAdapter();
        mSource = source;
        mCurrent = directory;
        setHasFiles(false);
        // A new directory ends long-press selecting, so in that mode a tap there only notifies
        // until a new long press starts selecting.
        mSelecting = false;

        // The default sorting applies unless the files view type is VTF_ExperienceVert, which
        // supplies its own.
        FilePickerSettings.Sorting sorting = FilePickerSettings.Sorting.LastModifiedDescending;
        ImplDataSourceViewGetter viewGetter = new ImplDataSourceViewGetter(mContext, SM.getDSP());
        viewGetter.addCustomInfoProvider(mBuilder.mBitmapInfoProviders);
        // mMarker is registered before the settings' listener, so the selected state is set before
        // that listener sees the image view.
        viewGetter.registerListener(mMarker);
        if (mViewTypeFiles instanceof FilePickerSettings.VTF_ExperienceVert) {
            FilePickerSettings.VTF_ExperienceVert type = (FilePickerSettings.VTF_ExperienceVert) mViewTypeFiles;
            sorting = type.getSorting();
            if (type.getViewGetterListener() != null) {
                // a listener of supertypes of the image and video views takes these views too
                @SuppressWarnings("unchecked")
                IDataSourceViewGetter.OnViewCreatedListener<View, View, View, ViewImage2, ViewVideo> listener =
                        (IDataSourceViewGetter.OnViewCreatedListener<View, View, View, ViewImage2, ViewVideo>)
                                (IDataSourceViewGetter.OnViewCreatedListener<?, ?, ?, ?, ?>) type.getViewGetterListener();
                viewGetter.registerListener(listener);
            }
        }
        @SuppressWarnings("unchecked")
        IDataSourceViewGetter<?, ?, ?, ?, ?, Object, Object> getter = (IDataSourceViewGetter<?, ?, ?, ?, ?, Object, Object>) (IDataSourceViewGetter<?, ?, ?, ?, ?, ?, ?>) viewGetter;
        DTOAdapter adapter = new DTOAdapter(mContextProvider, source, getter, directory, this,
                (a, err) -> {
                    LoggerFactory.getLogger(FilePicker.class).warn("can't list " + a.getParentId() + ": " + err);
                    // a login that the user cancelled, or an interrupt, is no error to tell
                    if (err.getType() != AsyncErr.AsyncErrType.Ignored && err.getType() != AsyncErr.AsyncErrType.Interrupted) {
                        Dlg.fixShowError(mContext, err, Optional.none());
                    }
                },
                mFilter, null, null, sorting);
        adapter.setPrepareViewsEnabled(true);
        adapter.setOnHasFilesChangedListener(this::setHasFiles);
        // The adapter is told to require write access to external storage only when a permissions
        // service was given and the source is not online.
        if (mServicePermissions != null && !source.isOnlineSource()) {
            adapter.requireFeatures(mServicePermissions, ServicePermissions.Feature.WriteExternalStorage);
        }
        mAdapter = adapter;
        mFiles.setAdapter(adapter);
        showContent(mFiles);
        adapter.refresh(signal -> {
            // The scroll happens only if this adapter is still the current one, so a late answer
            // for a directory already left does not scroll the new one.
            if (firstVisibleFile != null && adapter == mAdapter) {
                scrollToFile(firstVisibleFile);
            }
        });

        for (OnChangeIdListener l : mChangeIdListeners) {
            l.onHasChangedId(source, Optional.some(directory));
        }
        dispatchLocationName(source, directory);
    }

    /**
     * The name of a directory is read off the main thread; the top of a source is named as the
     * source.
     */
    private void dispatchLocationName(ISourceManager.ISource source, Id directory) {
        // Nothing is read when no one listens for names.
        if (mChangeLocNameListeners.isEmpty()) {
            return;
        }
        // The empty id is the source's top, named by the source's title resource.
        if (directory.isEmpty()) {
            String name = mContext.getString(source.getTitleStringId());
            for (OnChangeLocNameListener l : mChangeLocNameListeners) {
                l.onHasChangedLocName(Optional.some(name));
            }
            return;
        }
        Task.create(Exec.inBackground(), () -> {
            Result<DTO, ?> dto = DS.get(source.getDataSource(), directory);
            // The result is always Ok; when the entry cannot be read, the id's last segment is
            // used as the name.
            return Result.ok(dto.isOk() ? DS.getReadableName(dto.get()) : directory.getLastSegment());
        }).whenDone(Exec.inMain(), name -> {
            // A name that arrives after the user has moved on is dropped, found by comparing the
            // directory with mCurrent.
            if (name.isOk() && directory.equals(mCurrent)) {
                for (OnChangeLocNameListener l : mChangeLocNameListeners) {
                    l.onHasChangedLocName(Optional.some(name.get()));
                }
            }
            return Result.none();
        });
    }

    private void scrollToFile(Id file) {
        ModularViewGroup group = mFiles.getModview();
        // Only children laid out now are searched; a file further down has no child, and nothing
        // scrolls.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            int position = group.getPositionOfChild(child);
            // Children whose position is outside the adapter, such as a loading page, are skipped.
            if (position >= 0 && position < mAdapter.getCount()) {
                Result<Id, ?> id = mAdapter.getId(position);
                if (id.isOk() && id.get().equals(file)) {
                    mFiles.scrollTo(0, child.getTop());
                    return;
                }
            }
        }
    }

    private void destroyAdapter() {
        if (mAdapter != null) {
            mAdapter.destroy();
            mAdapter = null;
        }
    }

    private void setHasFiles(boolean hasFiles) {
        if (mHasFiles == hasFiles) {
            return;
        }
        mHasFiles = hasFiles;
        for (OnHasFilesChangedListener l : mHasFilesChangedListeners) {
            l.onHasFilesChanged(hasFiles);
        }
    }

    @Override
    public Task<List<DTOContainer>> selectAllInCurrentLocation() {
        // Without a directory shown, a task with an empty list is returned and the selection is
        // not touched.
        if (mCurrent == null) {
            return Task.create(Result.ok(new java.util.ArrayList<>()));
        }
        // The whole directory is selected by its id.
        return mSelection.select(mCurrent);
    }

    @Override
    public Task<List<DTOContainer>> deselectAllInCurrentLocation() {
        if (mCurrent == null) {
            return Task.create(Result.ok(new java.util.ArrayList<>()));
        }
        return mSelection.deselect(mCurrent);
    }

    /**
     * Shows the parent of the directory shown, or, from the top of a source that was not loaded
     * as root, the sources.
     */
    @Override
    public Task<None> goUp() {
        if (canGoUp()) {
            // A directory opened by a tap goes back to where it was opened from; any other
            // directory goes to its structural parent.
            Optional<Id> parent = mOpenedFrom.containsKey(mCurrent) ? Optional.some(mOpenedFrom.get(mCurrent)) : mCurrent.getStructuralParent();
            // At the root, which canGoUp only allows when the root was not set explicitly, or with
            // no parent, the sources are shown. From a/b under the top, the parent is a, and a/b
            // is passed as the file to scroll to.
            if (parent.isPresent() && !mCurrent.equals(mRoot)) {
                showDirectory(mSource, parent.get(), mCurrent);
            } else {
                showSources();
            }
        }
        return Task.create(Result.ok(None.NIL));
    }

    @Override
    public boolean canGoUp() {
        if (mCurrent == null) {
            return false;
        }
        // Below the root, going up is always possible; at the root it is possible only when the
        // root is the source's top and not an explicit root.
        if (!mCurrent.equals(mRoot)) {
            return true;
        }
        return !mRootSetExplicitly;
    }

    @Override
    public boolean currentLocationHasFiles() {
        return mHasFiles;
    }

    @Override
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public MVW_BasicScrollList getScrollListForDnD() {
        // While the sources are shown, their list is the one given for drag and drop.
        return mCurrent != null ? mFiles : mSources.getScrollList();
    }

    @Override
    public Optional<Id> getCurrentLocation() {
        return mCurrent == null ? Optional.none() : Optional.some(mCurrent);
    }

    /**
     * @return the directory shown, as root when it was loaded as root; none while the sources
     * are shown
     */
    @Override
    public Optional<LocationSettings> getLocationSettings() {
        if (mSource == null || mCurrent == null) {
            return Optional.none();
        }
        // The root flag is kept only while the explicit root itself is shown, so a subdirectory
        // reloads with the source's top as its root.
        boolean asRoot = mRootSetExplicitly && mCurrent.equals(mRoot);
        return Optional.some(new LocationSettings(mSource, mCurrent, null, asRoot ? Boolean.TRUE : null));
    }

    @Override
    public Bundle getWayUp() {
        Bundle wayUp = new Bundle();
        wayUp.putSerializable("root", mRoot);
        wayUp.putBoolean("rootSetExplicitly", mRootSetExplicitly);
        // The map is copied into a HashMap, which is Serializable, so the bundle holds a snapshot.
        wayUp.putSerializable("openedFrom", new HashMap<>(mOpenedFrom));
        return wayUp;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setWayUp(Bundle wayUp) {
        // Only the way up is restored; mSource and mCurrent stay as they are. The saved
        // opened-from pairs are merged into those already kept.
        mRoot = (Id) wayUp.getSerializable("root");
        mRootSetExplicitly = wayUp.getBoolean("rootSetExplicitly");
        mOpenedFrom.putAll((Map<Id, Id>) wayUp.getSerializable("openedFrom"));
    }

    // ------------------------------------------------------------------ gestures

    private DTO fileAt(int position) {
        // No adapter, or a position out of range, gives null, and each gesture then does nothing.
        if (mAdapter == null || position < 0 || position >= mAdapter.getCount()) {
            return null;
        }
        return mAdapter.getItem(position);
    }

    private void onClicked(View view, int position) {
        DTO dto = fileAt(position);
        if (dto == null) {
            return;
        }
        Id id = dto.get(DTId.class, null);
        // A tap on a directory records where it was opened from and opens it; the click listeners
        // are not told and the selection is not touched.
        if (dto.get(DTEntryType.class, null) == DTEntryType.EntryType.Directory) {
            if (id != null) {
                mOpenedFrom.put(id, mCurrent);
                showDirectory(mSource, id, null);
            }
            return;
        }
        for (OnClickListener l : mClickListeners) {
            l.onHasClickedFile(mSource, dto, view);
        }
        // In SINGLE_CLICK mode every tap on a file toggles it. In LONG_PRESS mode a tap toggles
        // only after a long press has started selecting. In any other mode a tap never selects.
        boolean selects = mSelectionStartMode == SelectionStartMode.SINGLE_CLICK
                || (mSelectionStartMode == SelectionStartMode.LONG_PRESS && mSelecting);
        if (selects && id != null) {
            toggle(id);
        }
    }

    private void onLongPressed(View view, int position) {
        DTO dto = fileAt(position);
        // Directories are ignored on long press, so they are never recorded for the lift report.
        if (dto == null || dto.get(DTEntryType.class, null) == DTEntryType.EntryType.Directory) {
            return;
        }
        mLongPressedView = view;
        mLongPressedFile = dto;
        for (OnLongPressListener l : mLongPressListeners) {
            l.onHasLongPressed(mSource, dto, view);
        }
        Id id = dto.get(DTId.class, null);
        // Only the first long press in LONG_PRESS mode starts selecting and toggles its file;
        // later long presses only notify.
        if (mSelectionStartMode == SelectionStartMode.LONG_PRESS && !mSelecting && id != null) {
            mSelecting = true;
            toggle(id);
        }
    }

    private void onDoubleClicked(View view, int position) {
        DTO dto = fileAt(position);
        if (dto == null || dto.get(DTEntryType.class, null) == DTEntryType.EntryType.Directory) {
            return;
        }
        for (OnDoubleClickListener l : mDoubleClickListeners) {
            l.onDoubleClick(mSource, dto, view);
        }
    }

    private void toggle(Id id) {
        if (mSelection.has(id)) {
            mSelection.deselect(id);
        } else {
            mSelection.select(id);
        }
        // Views are updated at once here; the selection's listener also posts another update.
        updateSelectedViews();
    }

    private void markSelected(ViewImage2 view, DTO dto) {
        Id id = dto == null ? null : dto.get(DTId.class, null);
        // An entry without an id is marked unselected.
        view.setSelected(id != null && mSelection.has(id));
    }

    private void updateSelectedViews() {
        if (mAdapter == null) {
            return;
        }
        ModularViewGroup group = mFiles.getModview();
        // Only the image views laid out now are updated; others get their mark from mMarker when
        // they are made or reused.
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewImage2) {
                markSelected((ViewImage2) child, fileAt(group.getPositionOfChild(child)));
            }
        }
    }

    // ------------------------------------------------------------------ listeners

    @Override
    public OnClickListener registerOnClickListener(OnClickListener listener) {
        mClickListeners.add(listener);
        return listener;
    }

    /**
     * Double taps are recognised from the first such listener on.
     */
    @Override
    public OnDoubleClickListener registerOnDoubleClickListener(OnDoubleClickListener listener) {
        // The double-click handler is hooked up once, on the first listener; later listeners are
        // only added to the list.
        if (mDoubleClickListeners.isEmpty()) {
            mFiles.setChildrenDoubleClickable(true);
            mFiles.getDoubleClickedHandler().registerListner(this::onDoubleClicked);
        }
        mDoubleClickListeners.add(listener);
        return listener;
    }

    @Override
    public OnChangeIdListener registerOnChangeIdListener(OnChangeIdListener listener) {
        mChangeIdListeners.add(listener);
        return listener;
    }

    @Override
    public OnLongPressListener registerOnLongPressListener(OnLongPressListener listener) {
        mLongPressListeners.add(listener);
        return listener;
    }

    @Override
    public OnChangeLocNameListener registerOnChangeLocNameListener(OnChangeLocNameListener listener) {
        mChangeLocNameListeners.add(listener);
        return listener;
    }

    @Override
    public OnHasFilesChangedListener registerOnHasFilesChangedListener(OnHasFilesChangedListener listener) {
        mHasFilesChangedListeners.add(listener);
        return listener;
    }

    @Override
    public IFileSelection getSelection() {
        return mSelection;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void destroy() {
        // The adapter and the sources view are torn down, this picker stops listening to the
        // selection, and only a selection built here is destroyed.
        destroyAdapter();
        mSources.destroyView();
        mSelection.unregisterListener(mSelectionListener);
        if (mOwnsSelection) {
            mSelection.destroy();
        }
    }

    // ------------------------------------------------------------------ loading indicator

    @Override
    public boolean isLoadingEnabled(String tag) {
        return mLoadingTags.contains(tag);
    }

    @Override
    public void enabledLoading(String tag, boolean showProgress, boolean showImmediately) {
        // Tags form a set, so enabling the same tag twice needs only one disable.
        mLoadingTags.add(tag);
        if (showImmediately) {
            mProgress.setVisibility(View.VISIBLE);
        } else {
            // Shows after 300 ms only if the tag is still enabled; a loading enabled and disabled
            // within 200 ms never shows.
            mHandler.postDelayed(() -> {
                if (mLoadingTags.contains(tag)) {
                    mProgress.setVisibility(View.VISIBLE);
                }
            }, LOADING_DELAY);
        }
    }

    /**
     * The indicator spins without a fixed end; the progress only shows as its value.
     */
    @Override
    public void setProgress(String tag, float progress, int processed) {
        // Maps 0 to 1 onto the bar's range; with a maximum of 100, 0.42 sets 42. The tag is not
        // used.
        mProgress.setProgress(Math.round(progress * mProgress.getMax()));
    }

    @Override
    public void disableLoading(String tag) {
        mLoadingTags.remove(tag);
        // With two tags enabled, removing one keeps the indicator; it hides only after the second
        // is removed.
        if (mLoadingTags.isEmpty()) {
            mProgress.setVisibility(View.GONE);
        }
    }
}
