package de.brilaro.view_utils;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;

/**
 * Saves the state of a view and its children (scroll position, selection...) into a Bundle and
 * restores it into the same view or a new one of the same kind. The state is kept under a key
 * made of the view's id, or of its class when it has none.
 */
public final class ViewState {
    /** the id a view without one gets while its own state is saved or restored */
    private static final int TEMPORARY_ID = 0x00fe0001;

    private ViewState() {
    }

    private static String key(View view) {
        return "ViewState:" + (view.getId() != View.NO_ID ? String.valueOf(view.getId()) : view.getClass().getName());
    }

    /**
     * @return a new Bundle holding the view's state
     */
    public static Bundle save(View view) {
        Bundle bundle = new Bundle();
        save(view, bundle);
        return bundle;
    }

    public static void save(View view, Bundle bundle) {
        SparseArray<Parcelable> state = new SparseArray<>();
        String key = key(view);
        boolean noId = view.getId() == View.NO_ID;
        if (noId) {
            view.setId(TEMPORARY_ID);
        }
        try {
            view.saveHierarchyState(state);
        } finally {
            if (noId) {
                view.setId(View.NO_ID);
            }
        }
        bundle.putSparseParcelableArray(key, state);
    }

    /**
     * Restores what save put into the bundle; a bundle without it (or null) changes nothing.
     */
    public static void restore(View view, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        bundle.setClassLoader(view.getClass().getClassLoader());
        SparseArray<Parcelable> state = bundle.getSparseParcelableArray(key(view));
        if (state == null) {
            return;
        }
        boolean noId = view.getId() == View.NO_ID;
        if (noId) {
            view.setId(TEMPORARY_ID);
        }
        try {
            view.restoreHierarchyState(state);
        } finally {
            if (noId) {
                view.setId(View.NO_ID);
            }
        }
    }
}
