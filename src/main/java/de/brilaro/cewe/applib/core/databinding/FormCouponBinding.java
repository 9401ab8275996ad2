package de.brilaro.cewe.applib.core.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

/**
 * A view binding, which provides a companion class to simplify binding of the {@code layout/form_coupon.xml} resource
 * to an {@link android.view.View}.
 */
@SuppressWarnings("unused")
public final class FormCouponBinding {

    /**
     * {@link android.widget.LinearLayout LinearLayout}, {@link FormCouponBinding} 's root.
     * In most cases, you can refer to {@link #getRoot()} or {@link #getRootLayout()} to access this
     * {@link FormCouponBinding}'s root.
     */
    private final android.widget.LinearLayout rootView;
    /**
     * All three fields are assigned once and are never null after construction.
     */
    public final android.widget.Button btSelect;
    public final de.brilaro.cewe.applib.core.ui.form.TextInputWithHint etCouponCode;
    public final android.widget.LinearLayout vgCouponCode;

    /**
     * The constructor is private, so instances come only from bind, after every lookup has
     * succeeded.
     */
    private FormCouponBinding(
            @NonNull android.widget.LinearLayout rootView,
            @NonNull android.widget.Button btSelect,
            @NonNull de.brilaro.cewe.applib.core.ui.form.TextInputWithHint etCouponCode,
            @NonNull android.widget.LinearLayout vgCouponCode) {
        this.rootView = rootView;
        this.btSelect = btSelect;
        this.etCouponCode = etCouponCode;
        this.vgCouponCode = vgCouponCode;
    }

    @NonNull
    public android.view.View getRoot() {
        // This returns the same object as getRootLayout, typed as View.
        return getRootLayout();
    }

    /**
     * @return the root {@link android.widget.LinearLayout} of this
     *        {@link FormCouponBinding}.
     */
    @NonNull
    public android.widget.LinearLayout getRootLayout() {
        return rootView;
    }

    /**
     * Inflates the layout without a parent.
     * @param layoutInflater The {@link android.view.LayoutInflater} to use when inflating your layout.
     * @return A new instance of {@link FormCouponBinding} for the inflated
     * {@code layout/form_coupon.xml} {@link android.view.View} file.
     */
    @NonNull
    public static FormCouponBinding inflate(
            @NonNull LayoutInflater layoutInflater) {
        // No container is given, so the root gets no layout params from a parent.
        return inflate(layoutInflater, null, false);
    }

    /**
     * @param layoutInflater The {@link android.view.LayoutInflater} to use when inflating your layout.
     * @param parent Container to which the {@link android.view.View} inflated from
     * {@code layout/form_coupon.xml} {@link android.view.View} file is added as a child.
     * @param attachToParent true if the inflated {@link android.view.View} should be inserted in {@code parent}.
     * @return A new instance of {@link FormCouponBinding} for the inflated
     * {@code layout/form_coupon.xml} {@link android.view.View} file.
     */
    @SuppressLint("InflateParams")
    @NonNull
    public static FormCouponBinding inflate(
            @NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The container is used only to build layout params. Attaching is deferred to the explicit
        // addView below, so the root is added at most once.
        android.view.View root = layoutInflater.inflate(
                R.layout.form_coupon, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true; otherwise this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * @param rootView to inflate the view for {@link FormCouponBinding} from.
     * @return A new instance of {@link FormCouponBinding} for the inflated
     * {@code layout/form_coupon.xml} {@link android.view.View} file.
     */
    @NonNull
    public static FormCouponBinding bind(@NonNull android.view.View rootView) {
        int id;
        android.view.View view;

        //filling view references
        id = R.id.bt_select;
        // findViewById covers the given view and its descendants, and returns the first match if
        // an id is repeated.
        view = rootView.findViewById(id);
        android.widget.Button btSelect = null;
        if (view != null) {
            // If the view with this id is not a Button, this cast throws ClassCastException.
            btSelect = (android.widget.Button) view;
        } else {
            String missingId = "btSelect";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.et_coupon_code;
        view = rootView.findViewById(id);
        de.brilaro.cewe.applib.core.ui.form.TextInputWithHint etCouponCode = null;
        if (view != null) {
            // The view must be a TextInputWithHint or a subclass of it; a plain text field with
            // this id throws ClassCastException.
            etCouponCode = (de.brilaro.cewe.applib.core.ui.form.TextInputWithHint) view;
        } else {
            String missingId = "etCouponCode";
            // Lookups stop at the first missing view, so only that view's field name appears in
            // the message.
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.vg_coupon_code;
        view = rootView.findViewById(id);
        android.widget.LinearLayout vgCouponCode = null;
        if (view != null) {
            vgCouponCode = (android.widget.LinearLayout) view;
        } else {
            String missingId = "vgCouponCode";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The view passed to bind must be a LinearLayout. The child LinearLayout vgCouponCode is a
        // separate view and does not satisfy this requirement.
        return new FormCouponBinding(
                (android.widget.LinearLayout) rootView,
                btSelect, etCouponCode, vgCouponCode
        );
    }
}
