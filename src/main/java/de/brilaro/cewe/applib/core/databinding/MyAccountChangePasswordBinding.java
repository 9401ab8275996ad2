/*
 * Holds the my_account_change_password views: a save button with a loading indicator and three
 * TextInputWithHint inputs under a LinearLayout root. The inflate overloads inflate the layout and
 * forward its root to bind. bind looks up the four views in order and returns a new holder only if
 * all of them exist; otherwise it throws NullPointerException with the first missing field name.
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
import de.brilaro.cewe.applib.core.ui.form.TextInputWithHint;

public final class MyAccountChangePasswordBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ButtonWithLoadingIndicator btnSave;

    @NonNull
    public final TextInputWithHint edCurrentPw;

    @NonNull
    public final TextInputWithHint edNewPw;

    @NonNull
    public final TextInputWithHint edNewPwRepeat;

    private MyAccountChangePasswordBinding(@NonNull LinearLayout rootView,
            @NonNull ButtonWithLoadingIndicator btnSave, @NonNull TextInputWithHint edCurrentPw,
            @NonNull TextInputWithHint edNewPw, @NonNull TextInputWithHint edNewPwRepeat) {
        this.rootView = rootView;
        this.btnSave = btnSave;
        this.edCurrentPw = edCurrentPw;
        this.edNewPw = edNewPw;
        this.edNewPwRepeat = edNewPwRepeat;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MyAccountChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MyAccountChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent serves only for layout params. addView below attaches the root and needs a
        // non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.my_account_change_password, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MyAccountChangePasswordBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the name of the first missing view.
        int id;
        String missingId;
        missingId: {
            id = R.id.btn_save;
            missingId = "btnSave";
            ButtonWithLoadingIndicator btnSave = rootView.findViewById(id);
            if (btnSave == null) {
                break missingId;
            }

            // edCurrentPw, edNewPw and edNewPwRepeat share one type, so only their IDs keep them
            // apart. An ID mix-up in the layout binds the wrong input with no exception.
            id = R.id.ed_current_pw;
            missingId = "edCurrentPw";
            TextInputWithHint edCurrentPw = rootView.findViewById(id);
            if (edCurrentPw == null) {
                break missingId;
            }

            id = R.id.ed_new_pw;
            missingId = "edNewPw";
            TextInputWithHint edNewPw = rootView.findViewById(id);
            if (edNewPw == null) {
                break missingId;
            }

            id = R.id.ed_new_pw_repeat;
            missingId = "edNewPwRepeat";
            TextInputWithHint edNewPwRepeat = rootView.findViewById(id);
            if (edNewPwRepeat == null) {
                break missingId;
            }

            // The cast fails with ClassCastException unless the root is a LinearLayout.
            return new MyAccountChangePasswordBinding((LinearLayout) rootView, btnSave, edCurrentPw,
                    edNewPw, edNewPwRepeat);
        }
        // Example: with ed_new_pw_repeat missing, three lookups succeed and the message ends with
        // edNewPwRepeat.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
