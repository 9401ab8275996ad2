/*
 * Binds the map_activity layout, whose RelativeLayout root holds a floating action button, a pin
 * image and a RelativeLayout found under the relative ID, all required. inflate creates the layout
 * and forwards its root to bind. bind checks the views in the order apply, pin, relative and
 * returns a holder only when all three exist; otherwise it throws NullPointerException naming the
 * first missing one.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.brilaro.cewe.applib.core.R;

public final class MapActivityBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final FloatingActionButton apply;

    @NonNull
    public final ImageView pin;

    @NonNull
    public final RelativeLayout relative;

    private MapActivityBinding(@NonNull RelativeLayout rootView,
            @NonNull FloatingActionButton apply, @NonNull ImageView pin,
            @NonNull RelativeLayout relative) {
        this.rootView = rootView;
        this.apply = apply;
        this.pin = pin;
        this.relative = relative;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MapActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MapActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent without attaching keeps its layout params available.
        // addView below then needs a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.map_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MapActivityBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the name of the first missing view.
        int id;
        String missingId;
        missingId: {
            id = R.id.apply;
            missingId = "apply";
            FloatingActionButton apply = rootView.findViewById(id);
            if (apply == null) {
                break missingId;
            }

            id = R.id.pin;
            missingId = "pin";
            ImageView pin = rootView.findViewById(id);
            if (pin == null) {
                break missingId;
            }

            id = R.id.relative;
            missingId = "relative";
            RelativeLayout relative = rootView.findViewById(id);
            if (relative == null) {
                break missingId;
            }

            // The cast fails with ClassCastException if the root is not a RelativeLayout. The
            // relative field is resolved separately by its own ID.
            return new MapActivityBinding((RelativeLayout) rootView, apply, pin, relative);
        }
        // Example: if apply is found but pin is not, the break leaves missingId as pin and
        // relative is never searched.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
