package de.brilaro.cewe.applib.core.ui.views.filepicker;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.brilaro.android.filepicker.FilePickerBuilder;
import de.brilaro.android.filepicker.FilePickerSettings;
import de.brilaro.android.filepicker.IFilePicker;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.applib.core.utils.AuthContextProvider;
import de.brilaro.view_navigation.INavigatingContent;
import de.brilaro.view_navigation.INavigation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import std.Procedure;

/**
 * The photos of a source as a file picker shows them: rows that keep the photos' aspect ratios,
 * newest first, directories to open, a tap selects a photo. The picker is made when the view
 * knows where it is shown: in a {@link IFileSelectionFrame} (such as {@link ViewNewFileSelection})
 * it selects into the frame's selection and names the frame's title after the directory shown;
 * elsewhere it keeps a selection of its own. The select/deselect all menu, shown while the view
 * is (unless the frame allows no multiselection), works on the directory shown. The location shown
 * is kept with the view's state.
 */
public class ViewFilePickerExperience extends FrameLayout implements INavigatingContent {

    private static final String KEY_SUPER = "super";
    private static final String KEY_LOCATION = "location";
    private static final String KEY_WAY_UP = "wayUp";

    private IFilePicker mPicker;
    /** what is to be done with the picker once it is made, in the order asked */
    private final List<Procedure<IFilePicker>> mWaiting = new ArrayList<>();
    private MenuManager.MenuParams mMenu;
    /** false while the view is shown in a frame that allows no multiselection */
    private boolean mMenuAllowed = true;
    private INavigation.INavigationTransitionListener mNavigationTransitionListener;

    public ViewFilePickerExperience(Context context) {
        super(context);
        init();
    }

    public ViewFilePickerExperience(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mNavigationTransitionListener = MenuManager.createTransitionListener(this,
                mMenu = new MenuManager.MenuParams(R.menu.filepicker_select_deselect_all)
                        .addMenuItemListener(R.id.action_select_all, item -> {
                            withPicker(IFilePicker::selectAllInCurrentLocation);
                            return true;
                        })
                        .addMenuItemListener(R.id.action_deselect_all, item -> {
                            withPicker(IFilePicker::deselectAllInCurrentLocation);
                            return true;
                        }));
    }

    /**
     * Runs the action with the picker: at once when it is made, else as soon as it is.
     */
    public void withPicker(Procedure<IFilePicker> action) {
        if (mPicker != null) {
            action.apply(mPicker);
        } else {
            mWaiting.add(action);
        }
    }

    private void createPicker(IFileSelectionFrame frame) {
        UIController<?> controller = UIController.getInstance(getContext());
        ContextProvider contextProvider = controller != null ? controller : new AuthContextProvider(getContext());
        FilePickerBuilder builder = new FilePickerBuilder(contextProvider, controller != null ? controller.getServicePermissions() : null);
        builder.setSelectionStartMode(IFilePicker.SelectionStartMode.SINGLE_CLICK);
        builder.setViewTypeFiles(new FilePickerSettings.VTF_ExperienceVert.Builder()
                .setSorting(FilePickerSettings.Sorting.LastModifiedDescending).create());
        if (frame != null) {
            builder.setFileSelection(frame.getFileSelection());
        }
        mPicker = builder.build();
        if (frame != null) {
            mPicker.registerOnChangeLocNameListener(name -> {
                if (name.isPresent()) {
                    frame.setRequestedTitle(name.get(), false);
                }
            });
        }
        addView(mPicker.getView(), new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        List<Procedure<IFilePicker>> waiting = new ArrayList<>(mWaiting);
        mWaiting.clear();
        for (Procedure<IFilePicker> action : waiting) {
            action.apply(mPicker);
        }
    }

    /**
     * @return the picker, null until the view knows where it is shown
     */
    public IFilePicker getPicker() {
        return mPicker;
    }

    @Override
    public void setNavigation(INavigation navigation) {
        IFileSelectionFrame frame = navigation instanceof IFileSelectionFrame ? (IFileSelectionFrame) navigation : null;
        mMenuAllowed = frame == null || frame.isMultiselectionAllowed();
        if (mMenuAllowed) {
            // The navigation holds the listener weakly; the field keeps it alive with this view.
            navigation.addNavigationTransitionListener(new WeakReference<>(mNavigationTransitionListener));
        }
        if (mPicker == null) {
            createPicker(frame);
        }
        if (!mMenuAllowed) {
            MenuManager.removeMenu(getContext(), mMenu);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mPicker == null) {
            createPicker(null);
        }
        if (mMenuAllowed) {
            MenuManager.addMenu(getContext(), mMenu);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        MenuManager.removeMenu(getContext(), mMenu);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable(KEY_SUPER, super.onSaveInstanceState());
        if (mPicker != null && mPicker.getLocationSettings().isPresent()) {
            state.putBundle(KEY_LOCATION, mPicker.getLocationSettings().get().asBundle());
            state.putBundle(KEY_WAY_UP, mPicker.getWayUp());
        }
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof Bundle)) {
            super.onRestoreInstanceState(state);
            return;
        }
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable(KEY_SUPER));
        Bundle location = bundle.getBundle(KEY_LOCATION);
        Bundle wayUp = bundle.getBundle(KEY_WAY_UP);
        if (location != null) {
            // going up leads the way it led before (the root, the directories opened from), not up the location's id
            withPicker(picker -> {
                picker.load(new IFilePicker.LocationSettings(location));
                picker.setWayUp(wayUp);
            });
        }
    }
}
