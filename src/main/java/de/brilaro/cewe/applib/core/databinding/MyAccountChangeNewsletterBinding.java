/*
 * Binds the my_account_change_newsletter layout: a save button, three CheckboxWithInfoButton
 * views, a LinearLayout named checkboxContainer, a description text view and a SwitchCompat.
 * Either inflate overload inflates the layout and ends in bind, and bind alone serves a root
 * inflated elsewhere. bind looks the seven views up in a fixed order. It either returns a new
 * holder with all of them or throws NullPointerException naming the first one missing, so no
 * partly bound holder can exist.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.form.ButtonWithLoadingIndicator;
import de.brilaro.cewe.applib.core.ui.form.CheckboxWithInfoButton;

public final class MyAccountChangeNewsletterBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ButtonWithLoadingIndicator btnSave;

    @NonNull
    public final CheckboxWithInfoButton cbNewsletter;

    @NonNull
    public final CheckboxWithInfoButton cbOrderRelatedStatusUpdates;

    @NonNull
    public final CheckboxWithInfoButton cbSurvey;

    @NonNull
    public final LinearLayout checkboxContainer;

    @NonNull
    public final TextView descriptionAdvertisingLock;

    @NonNull
    public final SwitchCompat switchAdvertisingLock;

    private MyAccountChangeNewsletterBinding(@NonNull LinearLayout rootView,
            @NonNull ButtonWithLoadingIndicator btnSave,
            @NonNull CheckboxWithInfoButton cbNewsletter,
            @NonNull CheckboxWithInfoButton cbOrderRelatedStatusUpdates,
            @NonNull CheckboxWithInfoButton cbSurvey, @NonNull LinearLayout checkboxContainer,
            @NonNull TextView descriptionAdvertisingLock,
            @NonNull SwitchCompat switchAdvertisingLock) {
        this.rootView = rootView;
        this.btnSave = btnSave;
        this.cbNewsletter = cbNewsletter;
        this.cbOrderRelatedStatusUpdates = cbOrderRelatedStatusUpdates;
        this.cbSurvey = cbSurvey;
        this.checkboxContainer = checkboxContainer;
        this.descriptionAdvertisingLock = descriptionAdvertisingLock;
        this.switchAdvertisingLock = switchAdvertisingLock;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MyAccountChangeNewsletterBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root's layout_ attributes produce no layout params, and the caller
        // must attach the view itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MyAccountChangeNewsletterBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attachToParent false lets the inflater create layout params,
        // while leaving attachment to the addView call below. That call needs a non-null parent.
        View root = inflater.inflate(R.layout.my_account_change_newsletter, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MyAccountChangeNewsletterBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the name of the first missing view.
        int id;
        String missingId;
        missingId: {
            // The email and password bindings also look up btn_save, each within its own root. The
            // search here covers only this root and its descendants, so only this layout's button
            // is found.
            id = R.id.btn_save;
            missingId = "btnSave";
            ButtonWithLoadingIndicator btnSave = rootView.findViewById(id);
            if (btnSave == null) {
                break missingId;
            }

            // The three checkboxes share the CheckboxWithInfoButton type, so swapping their IDs in
            // the layout would bind the wrong box without any error. Only the ID decides which
            // field gets which view.
            id = R.id.cb_newsletter;
            missingId = "cbNewsletter";
            CheckboxWithInfoButton cbNewsletter = rootView.findViewById(id);
            if (cbNewsletter == null) {
                break missingId;
            }

            id = R.id.cb_order_related_status_updates;
            missingId = "cbOrderRelatedStatusUpdates";
            CheckboxWithInfoButton cbOrderRelatedStatusUpdates = rootView.findViewById(id);
            if (cbOrderRelatedStatusUpdates == null) {
                break missingId;
            }

            id = R.id.cb_survey;
            missingId = "cbSurvey";
            CheckboxWithInfoButton cbSurvey = rootView.findViewById(id);
            if (cbSurvey == null) {
                break missingId;
            }

            id = R.id.checkbox_container;
            missingId = "checkboxContainer";
            LinearLayout checkboxContainer = rootView.findViewById(id);
            if (checkboxContainer == null) {
                break missingId;
            }

            id = R.id.description_advertising_lock;
            missingId = "descriptionAdvertisingLock";
            TextView descriptionAdvertisingLock = rootView.findViewById(id);
            if (descriptionAdvertisingLock == null) {
                break missingId;
            }

            id = R.id.switch_advertising_lock;
            missingId = "switchAdvertisingLock";
            // A view of a different class under switch_advertising_lock fails the SwitchCompat
            // cast with ClassCastException rather than breaking out.
            SwitchCompat switchAdvertisingLock = rootView.findViewById(id);
            if (switchAdvertisingLock == null) {
                break missingId;
            }

            // The root cast assumes a LinearLayout root.
            return new MyAccountChangeNewsletterBinding((LinearLayout) rootView, btnSave,
                    cbNewsletter, cbOrderRelatedStatusUpdates, cbSurvey, checkboxContainer,
                    descriptionAdvertisingLock, switchAdvertisingLock);
        }
        // Example: if cb_survey is absent, btnSave and the first two checkboxes are found,
        // missingId is cbSurvey, and the remaining three lookups are skipped.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
