/*
 * Binds the user_login_activity layout, a LinearLayout with a Toolbar and a ViewLoginRegister view
 * among its descendants. inflate builds the tree, and bind resolves both children by id, failing
 * with the first one that is missing.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.checkoutexpress.login.views.ViewLoginRegister;

public final class UserLoginActivityBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ViewLoginRegister loginView;

    @NonNull
    public final Toolbar toolbar;

    private UserLoginActivityBinding(@NonNull LinearLayout rootView,
            @NonNull ViewLoginRegister loginView, @NonNull Toolbar toolbar) {
        this.rootView = rootView;
        this.loginView = loginView;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UserLoginActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UserLoginActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates unattached; the parent only supplies layout params. parent must be non-null
        // when attachToParent is true.
        View root = inflater.inflate(R.layout.user_login_activity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UserLoginActivityBinding bind(@NonNull View rootView) {
        String missingId;
        missingId: {
            // Looked up before the toolbar, so a layout that lacks both reports 'loginView'.
            ViewLoginRegister loginView = rootView.findViewById(R.id.login_view);
            if (loginView == null) {
                missingId = "loginView";
                break missingId;
            }

            Toolbar toolbar = rootView.findViewById(R.id.toolbar);
            if (toolbar == null) {
                missingId = "toolbar";
                break missingId;
            }

            // The root must be a LinearLayout, otherwise this cast throws after both children were
            // found.
            return new UserLoginActivityBinding((LinearLayout) rootView, loginView, toolbar);
        }
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
