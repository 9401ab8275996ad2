/*
 * Binds the my_account_delete_account layout, exposing a delete button with a loading indicator
 * and an HtmlTextView description under a LinearLayout root. inflate produces the layout and hands
 * it to bind. bind needs both views and throws NullPointerException naming whichever one it misses
 * first.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.form.ButtonWithLoadingIndicator;
import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;

public final class MyAccountDeleteAccountBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ButtonWithLoadingIndicator btnDelete;

    @NonNull
    public final HtmlTextView description;

    private MyAccountDeleteAccountBinding(@NonNull LinearLayout rootView,
            @NonNull ButtonWithLoadingIndicator btnDelete, @NonNull HtmlTextView description) {
        this.rootView = rootView;
        this.btnDelete = btnDelete;
        this.description = description;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MyAccountDeleteAccountBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MyAccountDeleteAccountBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent provides layout params only. Attaching is left to addView, which requires a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.my_account_delete_account, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MyAccountDeleteAccountBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the name of the first missing view.
        int id;
        String missingId;
        missingId: {
            id = R.id.btn_delete;
            missingId = "btnDelete";
            ButtonWithLoadingIndicator btnDelete = rootView.findViewById(id);
            if (btnDelete == null) {
                break missingId;
            }

            id = R.id.description;
            missingId = "description";
            // The result is cast to HtmlTextView, so a view of another class under the description
            // ID throws ClassCastException instead of breaking out.
            HtmlTextView description = rootView.findViewById(id);
            if (description == null) {
                break missingId;
            }

            // Runs only after both lookups pass. The root must be a LinearLayout for the cast to
            // succeed.
            return new MyAccountDeleteAccountBinding((LinearLayout) rootView, btnDelete,
                    description);
        }
        // Example: with btn_delete absent, the message ends with btnDelete and description is
        // never searched.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
