/*
 * Wraps the spinner_adapter_design_styles_item layout, a FrameLayout root with one title TextView.
 * inflate turns the layout into views and hands the root to bind; bind resolves the title by its
 * id, reports it by field name if it is missing, and builds the binding with the root cast to
 * FrameLayout.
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
 * View binding for {@link R.layout#spinner_adapter_design_styles_item}
 */
public final class SpinnerAdapterDesignStylesItemBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * Resolved from R.id.spinner_adapter_design_styles_item_title under the root; never null once
     * a binding exists.
     */
    @NonNull
    public final TextView spinnerAdapterDesignStylesItemTitle;

    private SpinnerAdapterDesignStylesItemBinding(@NonNull FrameLayout rootView,
            @NonNull TextView spinnerAdapterDesignStylesItemTitle) {
        this.rootView = rootView;
        this.spinnerAdapterDesignStylesItemTitle = spinnerAdapterDesignStylesItemTitle;
    }

    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SpinnerAdapterDesignStylesItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Short form with no parent and no attaching; the caller must add the returned root to a
        // container itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SpinnerAdapterDesignStylesItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.spinner_adapter_design_styles_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SpinnerAdapterDesignStylesItemBinding bind(@NonNull View rootView) {
        // Looks up each required child; the name of the first missing one goes into the exception.
        String missingId;
        missingId: {
            missingId = "spinnerAdapterDesignStylesItemTitle";
            TextView spinnerAdapterDesignStylesItemTitle = rootView.findViewById(R.id.spinner_adapter_design_styles_item_title);
            if (spinnerAdapterDesignStylesItemTitle == null) {
                break missingId;
            }

            return new SpinnerAdapterDesignStylesItemBinding((FrameLayout) rootView, spinnerAdapterDesignStylesItemTitle);
        }
        // Reached only through the break above, so missingId holds the name of the failed lookup;
        // a layout lacking the title gives "Missing required view with ID:
        // spinnerAdapterDesignStylesItemTitle".
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
