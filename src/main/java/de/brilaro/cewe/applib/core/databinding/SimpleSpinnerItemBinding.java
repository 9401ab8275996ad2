/*
 * Gives typed access to the simple_spinner_item layout: a TextView root plus the view with the
 * platform id text1. inflate creates the tree and hands it to bind, which resolves that view and
 * throws if it is absent.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

/**
 * View binding for {@link R.layout#simple_spinner_item}
 */
public final class SimpleSpinnerItemBinding {
    @NonNull
    private final TextView rootView;

    /**
     * Looked up by android.R.id.text1 rather than an app id; findViewById also matches the view it
     * is called on, so if the root carries that id, this field and getRoot() return the same
     * object.
     */
    @NonNull
    public final TextView text1;

    private SimpleSpinnerItemBinding(@NonNull TextView rootView, @NonNull TextView text1) {
        this.rootView = rootView;
        this.text1 = text1;
    }

    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static SimpleSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SimpleSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.simple_spinner_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SimpleSpinnerItemBinding bind(@NonNull View rootView) {
        // Looks up each required child; the name of the first missing one goes into the exception.
        String missingId;
        missingId: {
            missingId = "text1";
            TextView text1 = rootView.findViewById(android.R.id.text1);
            if (text1 == null) {
                break missingId;
            }

            // The root is cast only after the child was found, so a missing text1 is reported
            // before a wrong root type could raise ClassCastException.
            return new SimpleSpinnerItemBinding((TextView) rootView, text1);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
