/*
 * Binds a LinearLayout root to a toolbar and an order status view, returning the root through
 * getRoot. bind requires both children and throws a NullPointerException naming the first one
 * missing; inflate builds the tree and forwards its root to bind.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.order_status.ViewXtciOrderStatus;

public final class OrderinfoActivityBinding implements ViewBinding {
  /**
   * Returned by getRoot as a LinearLayout, which narrows the View return type of ViewBinding.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ViewXtciOrderStatus contentXtciOrderStatus;

  @NonNull
  public final Toolbar toolbar;

  private OrderinfoActivityBinding(@NonNull LinearLayout rootView,
      @NonNull ViewXtciOrderStatus contentXtciOrderStatus, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.contentXtciOrderStatus = contentXtciOrderStatus;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderinfoActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent: the root is not attached and gets no parent layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderinfoActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.orderinfo_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderinfoActivityBinding bind(@NonNull View rootView) {
    String missingId;
    missingId: {
      missingId = "contentXtciOrderStatus";
      // The custom view is found by ID like any other; a view of another class under this ID would
      // fail the assignment with ClassCastException.
      ViewXtciOrderStatus contentXtciOrderStatus = rootView.findViewById(R.id.content_xtci_order_status);
      if (contentXtciOrderStatus == null) {
        break missingId;
      }

      missingId = "toolbar";
      Toolbar toolbar = rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      return new OrderinfoActivityBinding((LinearLayout) rootView, contentXtciOrderStatus, toolbar);
    }
    // Following the check order, "contentXtciOrderStatus" is reported before "toolbar" when both
    // are absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
