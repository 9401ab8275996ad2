package de.brilaro.cewe.applib.core.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

/**
 * A view binding, which provides a companion class to simplify binding of the {@code layout/form_forget_password.xml} resource
 * to an {@link android.view.View}.
 */
@SuppressWarnings("unused")
public final class FormForgetPasswordBinding {

    /**
     * {@link android.widget.LinearLayout LinearLayout}, {@link FormForgetPasswordBinding} 's root.
     * In most cases, you can refer to {@link #getRoot()} or {@link #getRootLayout()} to access this
     * {@link FormForgetPasswordBinding}'s root.
     */
    private final android.widget.LinearLayout rootView;
    /**
     * All three fields are assigned once and are never null after construction.
     */
    public final de.brilaro.cewe.applib.core.ui.form.TextInputWithHint edEmail;
    public final android.widget.LinearLayout groupEmail;
    /**
     * The field name comes from the id R.id.textView as it stands, not from the view's role.
     */
    public final android.widget.TextView textView;

    /**
     * The constructor is private, so instances come only from bind, after every lookup has
     * succeeded.
     */
    private FormForgetPasswordBinding(
            @NonNull android.widget.LinearLayout rootView,
            @NonNull de.brilaro.cewe.applib.core.ui.form.TextInputWithHint edEmail,
            @NonNull android.widget.LinearLayout groupEmail,
            @NonNull android.widget.TextView textView) {
        this.rootView = rootView;
        this.edEmail = edEmail;
        this.groupEmail = groupEmail;
        this.textView = textView;
    }

    @NonNull
    public android.view.View getRoot() {
        // This returns the same object as getRootLayout, typed as View.
        return getRootLayout();
    }

    /**
     * @return the root {@link android.widget.LinearLayout} of this
     *        {@link FormForgetPasswordBinding}.
     */
    @NonNull
    public android.widget.LinearLayout getRootLayout() {
        return rootView;
    }

    /**
     * Inflates the layout without a parent.
     * @param layoutInflater The {@link android.view.LayoutInflater} to use when inflating your layout.
     * @return A new instance of {@link FormForgetPasswordBinding} for the inflated
     * {@code layout/form_forget_password.xml} {@link android.view.View} file.
     */
    @NonNull
    public static FormForgetPasswordBinding inflate(
            @NonNull LayoutInflater layoutInflater) {
        // No container is given, so the root has no parent layout params until the caller adds it.
        return inflate(layoutInflater, null, false);
    }

    /**
     * @param layoutInflater The {@link android.view.LayoutInflater} to use when inflating your layout.
     * @param parent Container to which the {@link android.view.View} inflated from
     * {@code layout/form_forget_password.xml} {@link android.view.View} file is added as a child.
     * @param attachToParent true if the inflated {@link android.view.View} should be inserted in {@code parent}.
     * @return A new instance of {@link FormForgetPasswordBinding} for the inflated
     * {@code layout/form_forget_password.xml} {@link android.view.View} file.
     */
    @SuppressLint("InflateParams")
    @NonNull
    public static FormForgetPasswordBinding inflate(
            @NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The container serves only for layout params. The explicit addView below does the
        // attaching, so the root is added once.
        android.view.View root = layoutInflater.inflate(
                R.layout.form_forget_password, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true; otherwise this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * @param rootView to inflate the view for {@link FormForgetPasswordBinding} from.
     * @return A new instance of {@link FormForgetPasswordBinding} for the inflated
     * {@code layout/form_forget_password.xml} {@link android.view.View} file.
     */
    @NonNull
    public static FormForgetPasswordBinding bind(@NonNull android.view.View rootView) {
        int id;
        android.view.View view;

        //filling view references
        id = R.id.ed_email;
        // findViewById searches the given view and its descendants, and the first match wins for
        // duplicate ids.
        view = rootView.findViewById(id);
        de.brilaro.cewe.applib.core.ui.form.TextInputWithHint edEmail = null;
        if (view != null) {
            // The view must be a TextInputWithHint or a subclass of it; otherwise this cast throws
            // ClassCastException.
            edEmail = (de.brilaro.cewe.applib.core.ui.form.TextInputWithHint) view;
        } else {
            String missingId = "edEmail";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.groupEmail;
        // This id is camel-case, unlike ed_email, and the lookup depends on that exact spelling.
        view = rootView.findViewById(id);
        android.widget.LinearLayout groupEmail = null;
        if (view != null) {
            groupEmail = (android.widget.LinearLayout) view;
        } else {
            String missingId = "groupEmail";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.textView;
        view = rootView.findViewById(id);
        android.widget.TextView textView = null;
        if (view != null) {
            textView = (android.widget.TextView) view;
        } else {
            String missingId = "textView";
            // Lookups run in field order, so the message names only the first missing view.
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The view passed to bind must be a LinearLayout. groupEmail is a nested LinearLayout and
        // does not meet this requirement as the root.
        return new FormForgetPasswordBinding(
                (android.widget.LinearLayout) rootView,
                edEmail, groupEmail, textView
        );
    }
}
