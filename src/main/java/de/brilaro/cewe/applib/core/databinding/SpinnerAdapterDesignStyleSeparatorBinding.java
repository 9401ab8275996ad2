/*
 * Binds the spinner_adapter_design_style_separator layout: a LinearLayout root holding one plain
 * View with id separator_line. inflate creates the tree from that layout and always finishes in
 * bind, which fetches the line, throws a NullPointerException naming it if absent, and only then
 * casts the root.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

/**
 * View binding for {@link R.layout#spinner_adapter_design_style_separator}
 */
public final class SpinnerAdapterDesignStyleSeparatorBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Typed as plain View, so any widget class under id separator_line satisfies the lookup.
     */
    @NonNull
    public final View separatorLine;

    private SpinnerAdapterDesignStyleSeparatorBinding(@NonNull LinearLayout rootView,
            @NonNull View separatorLine) {
        this.rootView = rootView;
        this.separatorLine = separatorLine;
    }

    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SpinnerAdapterDesignStyleSeparatorBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SpinnerAdapterDesignStyleSeparatorBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is handed to the inflater only for layout params; attaching is done below and
        // needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.spinner_adapter_design_style_separator, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SpinnerAdapterDesignStyleSeparatorBinding bind(@NonNull View rootView) {
        // Looks up each required child; the name of the first missing one goes into the exception.
        String missingId;
        missingId: {
            missingId = "separatorLine";
            View separatorLine = rootView.findViewById(R.id.separator_line);
            if (separatorLine == null) {
                break missingId;
            }

            return new SpinnerAdapterDesignStyleSeparatorBinding((LinearLayout) rootView, separatorLine);
        }
        // The message uses the field name, e.g. "Missing required view with ID: separatorLine",
        // not the resource name separator_line.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
