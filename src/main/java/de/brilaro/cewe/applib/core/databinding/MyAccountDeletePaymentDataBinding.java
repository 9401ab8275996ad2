/*
 * Binds the my_account_delete_payment_data layout: a PercentFrameLayout root, a view bound through
 * RaisedButtonBinding, a progress bar and an HtmlTextView. bind looks up the button view by ID and
 * passes it to RaisedButtonBinding.bind, storing that nested binding instead of the view. It then
 * resolves the other two views. Any lookup that fails here throws NullPointerException naming the
 * field.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentFrameLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;

public final class MyAccountDeletePaymentDataBinding implements ViewBinding {
    @NonNull
    private final PercentFrameLayout rootView;

    /**
     * Holds the nested binding, not the view, so callers go through that binding for the view
     * found under the button ID.
     */
    @NonNull
    public final RaisedButtonBinding button;

    @NonNull
    public final ProgressBar progress;

    @NonNull
    public final HtmlTextView text;

    private MyAccountDeletePaymentDataBinding(@NonNull PercentFrameLayout rootView,
            @NonNull RaisedButtonBinding button, @NonNull ProgressBar progress,
            @NonNull HtmlTextView text) {
        this.rootView = rootView;
        this.button = button;
        this.progress = progress;
        this.text = text;
    }

    @Override
    @NonNull
    public PercentFrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MyAccountDeletePaymentDataBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MyAccountDeletePaymentDataBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.my_account_delete_payment_data, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MyAccountDeletePaymentDataBinding bind(@NonNull View rootView) {
        // Each lookup breaks out with the name of the first missing view.
        int id;
        String missingId;
        missingId: {
            id = R.id.button;
            missingId = "button";
            // Typed as a plain View because it is only handed on to RaisedButtonBinding.bind. A
            // missing view still breaks out with missingId set to button.
            View button = rootView.findViewById(id);
            if (button == null) {
                break missingId;
            }
            // The nested bind runs before progress and text are looked up, so its own checks come
            // first.
            RaisedButtonBinding binding_button = RaisedButtonBinding.bind(button);

            id = R.id.progress;
            missingId = "progress";
            ProgressBar progress = rootView.findViewById(id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.text;
            missingId = "text";
            HtmlTextView text = rootView.findViewById(id);
            if (text == null) {
                break missingId;
            }

            // The root cast assumes a PercentFrameLayout.
            return new MyAccountDeletePaymentDataBinding((PercentFrameLayout) rootView,
                    binding_button, progress, text);
        }
        // Example: if progress is missing, the nested binding already built is dropped and the
        // message ends with progress.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
