/*
 * Wraps the tree inflated from the raised_toggle layout, whose root is itself a ToggleButton, so
 * callers get it typed without a cast. Both inflate overloads end in bind, which only null-checks
 * the root and casts it.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

/**
 * View binding for {@link R.layout#raised_toggle}
 */
public final class RaisedToggleBinding {
    @NonNull
    private final ToggleButton rootView;

    private RaisedToggleBinding(@NonNull ToggleButton rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public ToggleButton getRoot() {
        return rootView;
    }

    @NonNull
    public static RaisedToggleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RaisedToggleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater size the root with parent's layout params
        // while attaching is left to the step below; parent must be non-null whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.raised_toggle, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RaisedToggleBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // Throws ClassCastException if the given root is not a ToggleButton.
        return new RaisedToggleBinding((ToggleButton)rootView);
    }
}
