/*
 * Binds a small LinearLayout-rooted layout holding a single text view, reached through
 * orderSuccessAdditionLinktext. inflate builds the layout and forwards its root to bind, which
 * throws a NullPointerException if that text view is absent.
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

public final class OrderSuccessNewAdditionBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView orderSuccessAdditionLinktext;

  private OrderSuccessNewAdditionBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView orderSuccessAdditionLinktext) {
    this.rootView = rootView;
    this.orderSuccessAdditionLinktext = orderSuccessAdditionLinktext;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderSuccessNewAdditionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderSuccessNewAdditionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A parent, when given, only shapes the layout parameters here; attaching waits for the check
    // below, so the inflated root rather than the parent goes to bind.
    View root = inflater.inflate(R.layout.order_success_new_addition, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderSuccessNewAdditionBinding bind(@NonNull View rootView) {
    String missingId;
    missingId: {
      missingId = "orderSuccessAdditionLinktext";
      AppCompatTextView orderSuccessAdditionLinktext = rootView.findViewById(R.id.order_success_addition_linktext);
      if (orderSuccessAdditionLinktext == null) {
        break missingId;
      }

      // With only one required view, reaching this line means the lookup succeeded; the root must
      // be a LinearLayout or the cast throws ClassCastException.
      return new OrderSuccessNewAdditionBinding((LinearLayout) rootView,
          orderSuccessAdditionLinktext);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
