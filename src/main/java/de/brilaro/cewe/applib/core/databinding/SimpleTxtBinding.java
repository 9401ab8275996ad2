/*
 * Binds the simple_txt layout, whose root is a single TextView with no named children, so bind
 * only null-checks and casts it. inflate builds the tree from the layout and routes it through
 * bind.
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
 * View binding for {@link R.layout#simple_txt}
 */
public final class SimpleTxtBinding {
    @NonNull
    private final TextView rootView;

    private SimpleTxtBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static SimpleTxtBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SimpleTxtBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The root is inflated against parent without attaching, so its layout params fit parent;
        // when attachToParent is true the add happens here, and a null parent fails with
        // NullPointerException.
        View root = inflater.inflate(R.layout.simple_txt, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SimpleTxtBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new SimpleTxtBinding((TextView)rootView);
    }
}
