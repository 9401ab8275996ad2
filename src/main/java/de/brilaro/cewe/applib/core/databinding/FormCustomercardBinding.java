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
     * @param mContainer Container to which the {@link android.view.View} inflated from
     * {@code layout/form_customercard.xml} {@link android.view.View} file is added as a child.
     * @param attachToParent true if the inflated {@link android.view.View} should be inserted in {@code mContainer}.
     * @return A new instance of {@link FormCustomercardBinding} for the inflated
     * {@code layout/form_customercard.xml} {@link android.view.View} file.
     */
    @SuppressLint("InflateParams")
    @NonNull
    public static FormCustomercardBinding inflate(
            @NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup mContainer,
            boolean attachToParent) {
        // The container supplies layout params only. Attaching is done below, so the inflater must
        // keep attachToRoot false.
        android.view.View mContainerView = layoutInflater.inflate(
                R.layout.form_customercard, mContainer, false);
        if (attachToParent) {
            // mContainer must be non-null when attachToParent is true; otherwise this call throws
            // NullPointerException.
            mContainer.addView(mContainerView);
        }
        return bind(mContainerView);
    }

    /**
     * @param mContainerView to inflate the view for {@link FormCustomercardBinding} from.
     * @return A new instance of {@link FormCustomercardBinding} for the inflated
     * {@code layout/form_customercard.xml} {@link android.view.View} file.
     */
    @NonNull
    public static FormCustomercardBinding bind(@NonNull android.view.View mContainerView) {
        int newCachedViewId;
        android.view.View mCachedView;

        //filling view references
        newCachedViewId = R.id.customerNr;
        // The search covers the given view and its descendants. The first match wins when ids
        // repeat.
        mCachedView = mContainerView.findViewById(newCachedViewId);
        com.google.android.material.textfield.TextInputLayout mCustomerNr = null;
        if (mCachedView != null) {
            // This must be a TextInputLayout; the text field nested inside it uses another id and
            // is not bound here.
            mCustomerNr = (com.google.android.material.textfield.TextInputLayout) mCachedView;
        } else {
            String missingId = "customerNr";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        newCachedViewId = R.id.entering_layout;
        mCachedView = mContainerView.findViewById(newCachedViewId);
        android.widget.LinearLayout mEntering_Layout = null;
        if (mCachedView != null) {
            mEntering_Layout = (android.widget.LinearLayout) mCachedView;
        } else {
            String missingId = "enteringLayout";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        newCachedViewId = R.id.explanation_view;
        mCachedView = mContainerView.findViewById(newCachedViewId);
        android.widget.TextView mExplanation_View = null;
        if (mCachedView != null) {
            mExplanation_View = (android.widget.TextView) mCachedView;
        } else {
            String missingId = "explanationView";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // This id is camel-case, unlike radio_buttons below, so renaming either id in the layout
        // breaks only its own lookup.
        newCachedViewId = R.id.radioButton;
        mCachedView = mContainerView.findViewById(newCachedViewId);
        android.widget.RadioButton mRadioButton = null;
        if (mCachedView != null) {
            // If this id belongs to a view that is not a RadioButton, this cast throws
            // ClassCastException.
            mRadioButton = (android.widget.RadioButton) mCachedView;
        } else {
            String missingId = "radioButton";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        newCachedViewId = R.id.radio_buttons;
        mCachedView = mContainerView.findViewById(newCachedViewId);
        android.widget.RadioGroup mRadio_Buttons = null;
        if (mCachedView != null) {
            mRadio_Buttons = (android.widget.RadioGroup) mCachedView;
        } else {
            String missingId = "radioButtons";
            // Lookups run in field order, so only the first missing view is reported.
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // Arguments are positional and must follow the constructor's parameter order. A swap
        // between parameters of the same type would still compile, but fields would then hold the
        // wrong views.
        return new FormCustomercardBinding(
                (android.widget.LinearLayout) mContainerView,
                mCustomerNr, mEntering_Layout, mExplanation_View,
                mRadioButton, mRadio_Buttons
        );
    }
}
