/*
 * Gives typed access to the spinner_adapter_photocount_item layout: a FrameLayout root and its
 * text view. Inflating always goes through bind, which looks up the text view by id, throws if it
 * is missing, and casts the root last, so a binding never holds a null field.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

/**
 * View binding for {@link R.layout#spinner_adapter_photocount_item}
 */
public final class SpinnerAdapterPhotocountItemBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Taken from R.id.spinner_adapter_photocount_item_text; a view with that id that is not a
     * TextView makes bind throw ClassCastException instead.
     */
    @NonNull
    public final TextView spinnerAdapterPhotocountItemText;

    private SpinnerAdapterPhotocountItemBinding(@NonNull FrameLayout rootView,
            @NonNull TextView spinnerAdapterPhotocountItemText) {
        this.rootView = rootView;
        this.spinnerAdapterPhotocountItemText = spinnerAdapterPhotocountItemText;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SpinnerAdapterPhotocountItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SpinnerAdapterPhotocountItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated without attaching so the layout params match parent; if attachToParent is true
        // the root is added right after, and parent must then be non-null.
        View root = inflater.inflate(R.layout.spinner_adapter_photocount_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SpinnerAdapterPhotocountItemBinding bind(@NonNull View rootView) {
        // Looks up each required child; the name of the first missing one goes into the exception.
        String missingId;
        missingId: {
            missingId = "spinnerAdapterPhotocountItemText";
            TextView spinnerAdapterPhotocountItemText = rootView.findViewById(R.id.spinner_adapter_photocount_item_text);
            if (spinnerAdapterPhotocountItemText == null) {
                break missingId;
            }

            // The FrameLayout cast comes after the lookup, so a wrong root type surfaces only once
            // the child was found.
            return new SpinnerAdapterPhotocountItemBinding((FrameLayout) rootView, spinnerAdapterPhotocountItemText);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
