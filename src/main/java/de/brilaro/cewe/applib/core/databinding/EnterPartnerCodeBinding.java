package de.brilaro.cewe.applib.core.databinding;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

/**
 * A view binding, which provides a companion class to simplify binding of the {@code layout/enter_partner_code.xml} resource
 * to an {@link android.view.View}.
 */
@SuppressWarnings("unused")
public final class EnterPartnerCodeBinding {

    /**
     * {@link androidx.constraintlayout.widget.ConstraintLayout ConstraintLayout}, {@link EnterPartnerCodeBinding} 's root.
     * In most cases, you can refer to {@link #getRoot()} or {@link #getRootLayout()} to access this
     * {@link EnterPartnerCodeBinding}'s root.
     */
    private final androidx.constraintlayout.widget.ConstraintLayout rootView;
    /**
     * Each public field is assigned once in the constructor and is never null, because bind throws
     * before construction if any of these views is missing.
     */
    public final androidx.appcompat.widget.AppCompatEditText partnerCodeInput;
    public final androidx.appcompat.widget.AppCompatTextView partnerCodeMessage;
    public final androidx.appcompat.widget.AppCompatTextView partnerCodeOk;

    /**
     * The constructor is private, so bind is the only way to create an instance, and it checks
     * every required view first.
     */
    private EnterPartnerCodeBinding(
            @NonNull androidx.constraintlayout.widget.ConstraintLayout rootView,
            @NonNull androidx.appcompat.widget.AppCompatEditText partnerCodeInput,
            @NonNull androidx.appcompat.widget.AppCompatTextView partnerCodeMessage,
            @NonNull androidx.appcompat.widget.AppCompatTextView partnerCodeOk) {
        this.rootView = rootView;
        this.partnerCodeInput = partnerCodeInput;
        this.partnerCodeMessage = partnerCodeMessage;
        this.partnerCodeOk = partnerCodeOk;
    }

    @NonNull
    public android.view.View getRoot() {
        // This returns the same object as getRootLayout, typed as View for callers that need only
        // the base type.
        return getRootLayout();
    }

    /**
     * @return the root {@link androidx.constraintlayout.widget.ConstraintLayout} of this
     *        {@link EnterPartnerCodeBinding}.
     */
    @NonNull
    public androidx.constraintlayout.widget.ConstraintLayout getRootLayout() {
        return rootView;
    }
    
    /**
     * Inflates the layout without a parent.
     * @param layoutInflater The {@link android.view.LayoutInflater} to use when inflating your layout.
     * @return A new instance of {@link EnterPartnerCodeBinding} for the inflated
     * {@code layout/enter_partner_code.xml} {@link android.view.View} file.
     */
    @NonNull
    public static EnterPartnerCodeBinding inflate(
            @NonNull LayoutInflater layoutInflater) {
        // No container is given, so the root gets no layout params from a parent, and the caller
        // must add it to a hierarchy itself.
        return inflate(layoutInflater, null, false);
    }

    /**
     * @param layoutInflater The {@link android.view.LayoutInflater} to use when inflating your layout.
     * @param parent Container to which the {@link android.view.View} inflated from
     * {@code layout/enter_partner_code.xml} {@link android.view.View} file is added as a child.
     * @param attachToParent true if the inflated {@link android.view.View} should be inserted in {@code parent}.
     * @return A new instance of {@link EnterPartnerCodeBinding} for the inflated
     * {@code layout/enter_partner_code.xml} {@link android.view.View} file.
     */
    @SuppressLint("InflateParams")
    @NonNull
    public static EnterPartnerCodeBinding inflate(
            @NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The container is passed only so the inflater can build layout params for the root.
        // Attaching stays false here and happens below, so the root is never added twice.
        android.view.View root = layoutInflater.inflate(
                R.layout.enter_partner_code, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true; otherwise this call throws
            // NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * @param rootView to inflate the view for {@link EnterPartnerCodeBinding} from.
     * @return A new instance of {@link EnterPartnerCodeBinding} for the inflated
     * {@code layout/enter_partner_code.xml} {@link android.view.View} file.
     */
    @NonNull
    public static EnterPartnerCodeBinding bind(@NonNull android.view.View rootView) {
        int id;
        android.view.View view;

        //filling view references
        id = R.id.partner_code_input;
        // findViewById checks the given view and all its descendants. If two views share this id,
        // the first one found in traversal order is bound.
        view = rootView.findViewById(id);
        androidx.appcompat.widget.AppCompatEditText partnerCodeInput = null;
        if (view != null) {
            // If a view has this id but a different type, this cast throws ClassCastException.
            partnerCodeInput = (androidx.appcompat.widget.AppCompatEditText) view;
        } else {
            String missingId = "partnerCodeInput";
            // Lookups run in field order, so the message names only the first missing view, even
            // if later ones are missing too.
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.partner_code_message;
        view = rootView.findViewById(id);
        androidx.appcompat.widget.AppCompatTextView partnerCodeMessage = null;
        if (view != null) {
            partnerCodeMessage = (androidx.appcompat.widget.AppCompatTextView) view;
        } else {
            String missingId = "partnerCodeMessage";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        id = R.id.partner_code_ok;
        view = rootView.findViewById(id);
        androidx.appcompat.widget.AppCompatTextView partnerCodeOk = null;
        if (view != null) {
            partnerCodeOk = (androidx.appcompat.widget.AppCompatTextView) view;
        } else {
            String missingId = "partnerCodeOk";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The view passed to bind must itself be a ConstraintLayout. Binding any other view of
        // this layout fails here with ClassCastException, after all child lookups have already
        // succeeded.
        return new EnterPartnerCodeBinding(
                (androidx.constraintlayout.widget.ConstraintLayout) rootView,
                partnerCodeInput, partnerCodeMessage, partnerCodeOk
        );
    }
}
