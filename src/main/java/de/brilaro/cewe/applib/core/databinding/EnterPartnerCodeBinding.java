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
     * @param mContainer Container to which the {@link android.view.View} inflated from
     * {@code layout/enter_partner_code.xml} {@link android.view.View} file is added as a child.
     * @param attachToParent true if the inflated {@link android.view.View} should be inserted in {@code mContainer}.
     * @return A new instance of {@link EnterPartnerCodeBinding} for the inflated
     * {@code layout/enter_partner_code.xml} {@link android.view.View} file.
     */
    @SuppressLint("InflateParams")
    @NonNull
    public static EnterPartnerCodeBinding inflate(
            @NonNull LayoutInflater layoutInflater,
            @Nullable ViewGroup mContainer,
            boolean attachToParent) {
        // The container is passed only so the inflater can build layout params for the root.
        // Attaching stays false here and happens below, so the root is never added twice.
        android.view.View mContainerView = layoutInflater.inflate(
                R.layout.enter_partner_code, mContainer, false);
        if (attachToParent) {
            // mContainer must be non-null when attachToParent is true; otherwise this call throws
            // NullPointerException.
            mContainer.addView(mContainerView);
        }
        return bind(mContainerView);
    }

    /**
     * @param mContainerView to inflate the view for {@link EnterPartnerCodeBinding} from.
     * @return A new instance of {@link EnterPartnerCodeBinding} for the inflated
     * {@code layout/enter_partner_code.xml} {@link android.view.View} file.
     */
    @NonNull
    public static EnterPartnerCodeBinding bind(@NonNull android.view.View mContainerView) {
        int newCachedViewId;
        android.view.View mCachedView;

        //filling view references
        newCachedViewId = R.id.partner_code_input;
        // findViewById checks the given view and all its descendants. If two views share this id,
        // the first one found in traversal order is bound.
        mCachedView = mContainerView.findViewById(newCachedViewId);
        androidx.appcompat.widget.AppCompatEditText mPartner_Code_Input = null;
        if (mCachedView != null) {
            // If a view has this id but a different type, this cast throws ClassCastException.
            mPartner_Code_Input = (androidx.appcompat.widget.AppCompatEditText) mCachedView;
        } else {
            String missingId = "partnerCodeInput";
            // Lookups run in field order, so the message names only the first missing view, even
            // if later ones are missing too.
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        newCachedViewId = R.id.partner_code_message;
        mCachedView = mContainerView.findViewById(newCachedViewId);
        androidx.appcompat.widget.AppCompatTextView mPartner_Code_Message = null;
        if (mCachedView != null) {
            mPartner_Code_Message = (androidx.appcompat.widget.AppCompatTextView) mCachedView;
        } else {
            String missingId = "partnerCodeMessage";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        newCachedViewId = R.id.partner_code_ok;
        mCachedView = mContainerView.findViewById(newCachedViewId);
        androidx.appcompat.widget.AppCompatTextView mPartner_Code_Ok = null;
        if (mCachedView != null) {
            mPartner_Code_Ok = (androidx.appcompat.widget.AppCompatTextView) mCachedView;
        } else {
            String missingId = "partnerCodeOk";
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The view passed to bind must itself be a ConstraintLayout. Binding any other view of
        // this layout fails here with ClassCastException, after all child lookups have already
        // succeeded.
        return new EnterPartnerCodeBinding(
                (androidx.constraintlayout.widget.ConstraintLayout) mContainerView,
                mPartner_Code_Input, mPartner_Code_Message, mPartner_Code_Ok
        );
    }
}
