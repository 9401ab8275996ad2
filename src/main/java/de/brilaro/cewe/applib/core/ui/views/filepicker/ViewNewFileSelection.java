package de.brilaro.cewe.applib.core.ui.views.filepicker;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import de.brilaro.android.core.utils.UtilsAndroid;
import de.brilaro.android.filepicker.DTOContainer;
import de.brilaro.android.fileselection.FileSelection;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.view_navigation.INavigation;
import de.brilaro.view_navigation.NavigableFrame;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import std.concurrent.Exec;
import std.datasource.abstractions.dao.Id;

/**
 * Picking photos from all sources: starts with the list of all photo sources
 * ({@link ViewAllPhotoSources}) and navigates into the view of the source tapped (and further,
 * e.g. into directories or events); back steps out again. All views shown select into the one
 * {@link IFileSelection} of this frame, which may be limited to a number of files: with a limit of
 * one a new photo replaces the one selected, with a higher limit no further photo can be selected
 * once it is reached. The activity's title follows the titles the views ask for, and the
 * selection is kept with the view's state.
 */
public class ViewNewFileSelection extends NavigableFrame implements IFileSelectionFrame {

    private static final String KEY_FRAME = "frame";
    private static final String KEY_SELECTED = "selected";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private IFileSelection mSelection;
    /** at most this many files may be selected; 0 for no limit */
    private int mFileLimit = 0;
    private AllSourcesAdapter.IChangeRunnable mOnSelectionChanged;
    private String mInitialTitle;
    private String mTitle;
    /** the title each view had when it was navigated away from */
    private final Map<View, String> mTitles = new WeakHashMap<>();
    private INavigation.INavigationTransitionListener mTitleKeeper;

    public ViewNewFileSelection(Context context) {
        super(context);
        init();
    }

    public ViewNewFileSelection(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewNewFileSelection(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mSelection = new FileSelection(SM.getDSP(), Exec.inLimitedBackground(), Exec.inLimitedBackground());
        mSelection.registerListener(new IFileSelection.FileSelectionListener() {
            @Override
            public void onFilesSelected(IFileSelection selection, List<DTOContainer> files) {
                keepLimit();
                dispatchSelectionChanged();
            }

            @Override
            public void onFilesDeselected(IFileSelection selection, List<DTOContainer> files) {
                keepLimit();
                dispatchSelectionChanged();
            }

            @Override
            public void onAllFilesDeselected(IFileSelection selection, List<Id> files) {
                keepLimit();
                dispatchSelectionChanged();
            }

            @Override
            public void onPredictionChanged(IFileSelection selection) {
            }
        });

        mTitleKeeper = new INavigation.INavigationTransitionListener() {
            @Override
            public void onStartTransition(View last, View current, boolean back, boolean interactive) {
            }

            @Override
            public void onEndTransition(View last, View current, boolean back, boolean interactive) {
                if (current == null) {
                    return;
                }
                // A view stepped back to gets the title it had when it was left; the first view
                // the initial title. A new view asks for its own title.
                String title = mTitles.remove(current);
                if (title == null && backstack().nodes().isEmpty()) {
                    title = mInitialTitle;
                }
                if (title != null) {
                    applyTitle(title);
                }
            }
        };
        addNavigationTransitionListener(new WeakReference<>(mTitleKeeper));

        forwardTo(new ViewAllPhotoSources(getContext()));
    }

    /**
     * Keeps the title of the view left before the new view, told of this navigation, asks for its own.
     */
    @Override
    public void forwardTo(View view) {
        if (getCurrentView() != null && mTitle != null) {
            mTitles.put(getCurrentView(), mTitle);
        }
        super.forwardTo(view);
    }

    @Override
    public IFileSelection getFileSelection() {
        return mSelection;
    }

    /**
     * Several files may be picked unless the limit is one.
     */
    @Override
    public boolean isMultiselectionAllowed() {
        return mFileLimit != 1;
    }

    /**
     * May be called from any thread.
     *
     * @param setAsInitial true for the title of the list of sources, shown again when back there
     */
    @Override
    public void setRequestedTitle(String requestedTitle, boolean setAsInitial) {
        if (setAsInitial) {
            mInitialTitle = requestedTitle;
        }
        applyTitle(requestedTitle);
    }

    private void applyTitle(String title) {
        mTitle = title;
        Activity activity = UtilsAndroid.contextToActivity(getContext());
        if (activity != null) {
            mHandler.post(() -> activity.setTitle(title));
        }
    }

    /**
     * @param limit the most files that may be selected; 0 or less for no limit
     */
    public void setFileLimit(int limit) {
        mFileLimit = Math.max(limit, 0);
        keepLimit();
    }

    /**
     * With a limit of one, a newly selected file replaces the ones before; with a higher limit,
     * selecting stops while the limit is reached.
     */
    private void keepLimit() {
        if (mFileLimit == 1) {
            List<Id> selected = new ArrayList<>(mSelection.getSelectedFiles());
            // the selection keeps the order of selecting, so the newest is the last
            for (Iterator<Id> it = selected.subList(0, Math.max(selected.size() - 1, 0)).iterator(); it.hasNext(); ) {
                mSelection.deselect(it.next());
            }
            mSelection.allowFurtherSelection(true);
        } else {
            mSelection.allowFurtherSelection(mFileLimit == 0 || mSelection.getSelectedFiles().size() < mFileLimit);
        }
    }

    /**
     * The listener is told on the main thread of every change, with the ids selected then.
     */
    public void setOnSelectionChanged(AllSourcesAdapter.IChangeRunnable onSelectionChanged) {
        mOnSelectionChanged = onSelectionChanged;
    }

    private void dispatchSelectionChanged() {
        mHandler.post(() -> {
            AllSourcesAdapter.IChangeRunnable listener = mOnSelectionChanged;
            if (listener != null) {
                listener.onNewSelection(new ArrayList<>(mSelection.getSelectedFiles()));
            }
        });
    }

    /**
     * Steps back: up a directory in the source shown, else to the view shown before.
     *
     * @return false when there is nothing to go back to (the list of sources is shown)
     */
    public boolean navigateBackwards() {
        View current = getCurrentView();
        if (current instanceof ViewFilePickerExperience) {
            ViewFilePickerExperience picker = (ViewFilePickerExperience) current;
            if (picker.getPicker() != null && picker.getPicker().canGoUp()) {
                picker.getPicker().goUp();
                return true;
            }
        }
        return backToLast();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable(KEY_FRAME, super.onSaveInstanceState());
        ArrayList<String> selected = new ArrayList<>();
        for (Id id : mSelection.getSelectedFiles()) {
            selected.add(id.toJson());
        }
        state.putStringArrayList(KEY_SELECTED, selected);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable(KEY_FRAME));
        ArrayList<String> selected = bundle.getStringArrayList(KEY_SELECTED);
        if (selected != null) {
            List<Id> ids = new ArrayList<>();
            for (String json : selected) {
                Id id = Id.parse(json).asNullable();
                if (id != null) {
                    ids.add(id);
                }
            }
            mSelection.select(ids);
        }
    }
}
