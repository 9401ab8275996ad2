/*
 * Wraps the my_account_logout layout, whose LinearLayout root must contain one
 * ButtonWithLoadingIndicator under button_logout. inflate creates the layout and passes its root
 * to bind. bind returns a new holder, or throws NullPointerException if the button is absent.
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

public final class MyAccountLogoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ButtonWithLoadingIndicator buttonLogout;

    private MyAccountLogoutBinding(@NonNull LinearLayout rootView,
            @NonNull ButtonWithLoadingIndicator buttonLogout) {
        this.rootView = rootView;
        this.buttonLogout = buttonLogout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MyAccountLogoutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MyAccountLogoutBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only. When attachToParent is true, it must also be
        // non-null for addView.
        View root = inflater.inflate(R.layout.my_account_logout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MyAccountLogoutBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the name of the first missing view.
        int id;
        String missingId;
        missingId: {
            id = R.id.button_logout;
            missingId = "buttonLogout";
            // A view of another class under button_logout fails the cast with ClassCastException
            // instead of breaking out.
            ButtonWithLoadingIndicator buttonLogout = rootView.findViewById(id);
            if (buttonLogout == null) {
                break missingId;
            }

            // The root must be a LinearLayout or this cast throws.
            return new MyAccountLogoutBinding((LinearLayout) rootView, buttonLogout);
        }
        // There is only one lookup, so the message always ends with buttonLogout.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
