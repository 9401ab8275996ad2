/*
 * Binds the checkout step for an additional shipping requirement. It is a LinearLayout holding an
 * info text, an input field, a next button and a register text, all AppCompat widgets. inflate
 * reads R.layout.checkout_additional_shipping_req and passes the root to bind. bind finds the four
 * children by their snake_case IDs and stores them under camelCase field names. Listeners and text
 * are not set here; code that holds the binding sets them.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class CheckoutAdditionalShippingReqBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView additionalReqInfoText;

  @NonNull
  public final AppCompatEditText additionalReqInput;

  @NonNull
  public final AppCompatButton additionalReqNext;

  @NonNull
  public final AppCompatTextView additionalReqRegister;

  /**
   * Private, so instances come only from bind, which ensures every argument is non-null.
   */
  private CheckoutAdditionalShippingReqBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView additionalReqInfoText,
      @NonNull AppCompatEditText additionalReqInput, @NonNull AppCompatButton additionalReqNext,
      @NonNull AppCompatTextView additionalReqRegister) {
    this.rootView = rootView;
    this.additionalReqInfoText = additionalReqInfoText;
    this.additionalReqInput = additionalReqInput;
    this.additionalReqNext = additionalReqNext;
    this.additionalReqRegister = additionalReqRegister;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CheckoutAdditionalShippingReqBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is returned unattached and has no layout params from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CheckoutAdditionalShippingReqBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops inflate from returning the parent, because bind must receive the
    // layout's own root.
    View root = inflater.inflate(R.layout.checkout_additional_shipping_req, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CheckoutAdditionalShippingReqBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is named in the exception.
    String missingId;
    missingId: {
      missingId = "additionalReqInfoText";
      AppCompatTextView additionalReqInfoText = rootView.findViewById(R.id.additional_req_info_text);
      if (additionalReqInfoText == null) {
        break missingId;
      }

      missingId = "additionalReqInput";
      // findViewById has a generic return type, so this assignment throws ClassCastException if
      // the view with additional_req_input is not an AppCompatEditText or a subclass of it.
      AppCompatEditText additionalReqInput = rootView.findViewById(R.id.additional_req_input);
      if (additionalReqInput == null) {
        break missingId;
      }

      missingId = "additionalReqNext";
      AppCompatButton additionalReqNext = rootView.findViewById(R.id.additional_req_next);
      if (additionalReqNext == null) {
        break missingId;
      }

      missingId = "additionalReqRegister";
      AppCompatTextView additionalReqRegister = rootView.findViewById(R.id.additional_req_register);
      if (additionalReqRegister == null) {
        break missingId;
      }

      // The same type rule applies to the root: a root that is not a LinearLayout throws
      // ClassCastException.
      return new CheckoutAdditionalShippingReqBinding((LinearLayout) rootView,
          additionalReqInfoText, additionalReqInput, additionalReqNext, additionalReqRegister);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
