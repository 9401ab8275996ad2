/*
 * Holds the views of the my_account_change_email layout: a save button with a loading indicator,
 * two AppCompatTextView views, and two TextInputWithHint inputs under a LinearLayout root. The
 * inflate overloads inflate the layout and pass the root to bind. bind resolves all five views by
 * ID in field order and throws NullPointerException at the first one that is absent. A returned
 * holder therefore carries five non-null views plus the root, and each call builds a new one.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.form.ButtonWithLoadingIndicator;
import de.brilaro.cewe.applib.core.ui.form.TextInputWithHint;

public final class MyAccountChangeEmailBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ButtonWithLoadingIndicator btnSave;

    @NonNull
    public final AppCompatTextView currentEmailHint;

    @NonNull
    public final AppCompatTextView edCurrentEmail;

    @NonNull
    public final TextInputWithHint edCurrentPw;

    @NonNull
    public final TextInputWithHint edEmail;

    private MyAccountChangeEmailBinding(@NonNull LinearLayout rootView,
            @NonNull ButtonWithLoadingIndicator btnSave,
            @NonNull AppCompatTextView currentEmailHint, @NonNull AppCompatTextView edCurrentEmail,
            @NonNull TextInputWithHint edCurrentPw, @NonNull TextInputWithHint edEmail) {
        this.rootView = rootView;
        this.btnSave = btnSave;
        this.currentEmailHint = currentEmailHint;
        this.edCurrentEmail = edCurrentEmail;
        this.edCurrentPw = edCurrentPw;
        this.edEmail = edEmail;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MyAccountChangeEmailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MyAccountChangeEmailBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given to the inflater only for layout params. Attaching happens through
        // addView, which requires a non-null parent when attachToParent is true.
        View root = inflater.inflate(R.layout.my_account_change_email, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MyAccountChangeEmailBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the name of the first missing view.
        int id;
        String missingId;
        missingId: {
            id = R.id.btn_save;
            missingId = "btnSave";
            // The generic findViewById result is cast to ButtonWithLoadingIndicator, so a view of
            // another class under btn_save throws ClassCastException instead of breaking out.
            ButtonWithLoadingIndicator btnSave = rootView.findViewById(id);
            if (btnSave == null) {
                break missingId;
            }

            id = R.id.current_email_hint;
            missingId = "currentEmailHint";
            AppCompatTextView currentEmailHint = rootView.findViewById(id);
            if (currentEmailHint == null) {
                break missingId;
            }

            // edCurrentEmail is looked up as an AppCompatTextView, not a TextInputWithHint, so the
            // view under this ID must be an AppCompatTextView or a subclass.
            id = R.id.ed_current_email;
            missingId = "edCurrentEmail";
            AppCompatTextView edCurrentEmail = rootView.findViewById(id);
            if (edCurrentEmail == null) {
                break missingId;
            }

            id = R.id.ed_current_pw;
            missingId = "edCurrentPw";
            TextInputWithHint edCurrentPw = rootView.findViewById(id);
            if (edCurrentPw == null) {
                break missingId;
            }

            id = R.id.ed_email;
            missingId = "edEmail";
            TextInputWithHint edEmail = rootView.findViewById(id);
            if (edEmail == null) {
                break missingId;
            }

            // Reached only when all five lookups succeed. The root must be a LinearLayout or the
            // cast throws.
            return new MyAccountChangeEmailBinding((LinearLayout) rootView, btnSave,
                    currentEmailHint, edCurrentEmail, edCurrentPw, edEmail);
        }
        // Example: if ed_current_pw is missing, the message ends with edCurrentPw and ed_email is
        // never checked.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
