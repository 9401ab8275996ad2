package de.brilaro.cewe.applib.core.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

/**
 * A view binding, which provides a companion class to simplify binding of the {@code layout/form_customercard.xml} resource
 * to an {@link android.view.View}.
 */
@SuppressWarnings("unused")
public final class FormCustomercardBinding {

    /**
     * {@link android.widget.LinearLayout LinearLayout}, {@link FormCustomercardBinding} 's root.
     * In most cases, you can refer to {@link #getRoot()} or {@link #getRootLayout()} to access this
     * {@link FormCustomercardBinding}'s root.
     */
    private final android.widget.LinearLayout rootView;
    /**
     * All five fields are assigned once and are never null after construction.
     */
    public final com.google.android.material.textfield.TextInputLayout customerNr;
    public final android.widget.LinearLayout enteringLayout;
    public final android.widget.TextView explanationView;
    /**
     * radioButton and radioButtons come from two different ids, R.id.radioButton and
     * R.id.radio_buttons. One is a single button and the other a group, so they must not be
     * confused.
     */
    public final android.widget.RadioButton radioButton;
    public final android.widget.RadioGroup radioButtons;

    /**
     * The constructor is private, so instances come only from bind.
     */
    private FormCustomercardBinding(
            @NonNull android.widget.LinearLayout rootView,
            @NonNull com.google.android.material.textfield.TextInputLayout customerNr,
            @NonNull android.widget.LinearLayout enteringLayout,
            @NonNull android.widget.TextView explanationView,
            @NonNull android.widget.RadioButton radioButton,
            @NonNull android.widget.RadioGroup radioButtons) {
        this.rootView = rootView;
        this.customerNr = customerNr;
        this.enteringLayout = enteringLayout;
        this.explanationView = explanationView;
        this.radioButton = radioButton;
        this.radioButtons = radioButtons;
    }

    @NonNull
    public android.view.View getRoot() {
        // This returns the same object as getRootLayout, typed as View.
        return getRootLayout();
    }

    /**
     * @return the root {@link android.widget.LinearLayout} of this
     *        {@link FormCustomercardBinding}.
     */
    @NonNull
    public android.widget.LinearLayout getRootLayout() {
        return rootView;
    }

    /**
     * Inflates the layout without a parent.
     * @param layoutInflater The {@link android.view.LayoutInflater} to use when inflating your layout.
     * @return A new instance of {@link FormCustomercardBinding} for the inflated
     * {@code layout/form_customercard.xml} {@link android.view.View} file.
     */
    @NonNull
    public static FormCustomercardBinding inflate(
            @NonNull LayoutInflater layoutInflater) {
        // No container is given, so the root gets no layout params from a parent.
        return inflate(layoutInflater, null, false);
    }

    /**
     * @param layoutInflater The {@link android.view.LayoutInflater} to use when inflating your layout.
     * @param parent Container to which the {@link android.view.View} inflated from
     * {@code layout/form_customercard.xml} {@link android.view.View} file is added as a child.
     * @param attachToParent true if the inflated {@link android.view.View} should be inserted in {@code parent}.
     * @return A new instance of {@link FormCustomercardBinding} for the inflated
     * {@code layout/form_customercard.xml} {@link android.view.View} file.
     */
    @SuppressLint("InflateParams")
    @NonNull
    public static FormCustomercardBinding inflate(
            @NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The container supplies layout params only. Attaching is done below, so the inflater must
        // keep attachToRoot false.
        android.view.View root = layoutInflater.inflate(
                R.layout.form_customercard, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true; otherwise this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * @param rootView to inflate the view for {@link FormCustomercardBinding} from.
     * @return A new instance of {@link FormCustomercardBinding} for the inflated
     * {@code layout/form_customercard.xml} {@link android.view.View} file.
     */
    @NonNull
    public static FormCustomercardBinding bind(@NonNull android.view.View rootView) {
        int id;
        android.view.View view;

        //filling view references
        id = R.id.customerNr;
        // The search covers the given view and its descendants. The first match wins when ids
        // repeat.
        view = rootView.findViewById(id);
        com.google.android.material.textfield.TextInputLayout customerNr = null;
        if (view != null) {
            // This must be a TextInputLayout; the text field nested inside it uses another id and
            // is not bound here.
            customerNr = (com.google.android.material.textfield.TextInputLayout) view;
        } else {
            String missingId = "customerNr";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.entering_layout;
        view = rootView.findViewById(id);
        android.widget.LinearLayout enteringLayout = null;
        if (view != null) {
            enteringLayout = (android.widget.LinearLayout) view;
        } else {
            String missingId = "enteringLayout";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.explanation_view;
        view = rootView.findViewById(id);
        android.widget.TextView explanationView = null;
        if (view != null) {
            explanationView = (android.widget.TextView) view;
        } else {
            String missingId = "explanationView";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // This id is camel-case, unlike radio_buttons below, so renaming either id in the layout
        // breaks only its own lookup.
        id = R.id.radioButton;
        view = rootView.findViewById(id);
        android.widget.RadioButton radioButton = null;
        if (view != null) {
            // If this id belongs to a view that is not a RadioButton, this cast throws
            // ClassCastException.
            radioButton = (android.widget.RadioButton) view;
        } else {
            String missingId = "radioButton";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.radio_buttons;
        view = rootView.findViewById(id);
        android.widget.RadioGroup radioButtons = null;
        if (view != null) {
            radioButtons = (android.widget.RadioGroup) view;
        } else {
            String missingId = "radioButtons";
            // Lookups run in field order, so only the first missing view is reported.
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // Arguments are positional and must follow the constructor's parameter order. A swap
        // between parameters of the same type would still compile, but fields would then hold the
        // wrong views.
        return new FormCustomercardBinding(
                (android.widget.LinearLayout) rootView,
                customerNr, enteringLayout, explanationView,
                radioButton, radioButtons
        );
    }
}
