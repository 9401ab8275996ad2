/*
 * Binds the view_maic_events layout, a LinearLayout with one ListView, and exposes the list as a
 * typed field. inflate builds the tree and delegates to bind, which throws NullPointerException
 * naming 'list' if that id is absent.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class ViewMaicEventsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ListView list;

    private ViewMaicEventsBinding(@NonNull LinearLayout rootView, @NonNull ListView list) {
        this.rootView = rootView;
        this.list = list;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewMaicEventsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewMaicEventsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false so that the LinearLayout root is returned. When attachToParent
        // is true, parent must be non-null.
        View root = inflater.inflate(R.layout.view_maic_events, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewMaicEventsBinding bind(@NonNull View rootView) {
        String missingId;
        missingId: {
            // findViewById searches the root and all its descendants, so the ListView may sit at
            // any depth below the LinearLayout.
            ListView list = rootView.findViewById(R.id.list);
            if (list == null) {
                missingId = "list";
                break missingId;
            }

            // The cast throws ClassCastException when the root is not a LinearLayout.
            return new ViewMaicEventsBinding((LinearLayout) rootView, list);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
