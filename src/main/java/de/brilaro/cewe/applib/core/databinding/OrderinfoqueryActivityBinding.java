/*
 * Binds a LinearLayout root to an inner layout container, a query view and a toolbar. inflate
 * builds the tree without attaching it, attaches it by hand when asked, and passes the root to
 * bind. bind checks the three children in order and either returns one binding or throws a
 * NullPointerException naming the first absent child.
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
import de.brilaro.cewe.applib.core.ui.task.order_status.ViewOrderInfoQuery;

public final class OrderinfoqueryActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Found by ID separately from rootView, so it is its own reference even though both are
   * LinearLayouts; if the root itself carries this ID, both fields hold the same view.
   */
  @NonNull
  public final LinearLayout orderinfoqueryActivityLayout;

  @NonNull
  public final ViewOrderInfoQuery queryView;

  @NonNull
  public final Toolbar toolbar;

  private OrderinfoqueryActivityBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout orderinfoqueryActivityLayout,
      @NonNull ViewOrderInfoQuery queryView, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.orderinfoqueryActivityLayout = orderinfoqueryActivityLayout;
    this.queryView = queryView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderinfoqueryActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderinfoqueryActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate returning the layout root; the parent only supplies layout
    // parameters.
    View root = inflater.inflate(R.layout.orderinfoquery_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderinfoqueryActivityBinding bind(@NonNull View rootView) {
    // missingId is assigned before each lookup, so it is definitely assigned at every break, which
    // the throw after the block relies on.
    String missingId;
    missingId: {
      missingId = "orderinfoqueryActivityLayout";
      LinearLayout orderinfoqueryActivityLayout = rootView.findViewById(R.id.orderinfoquery_activity_layout);
      if (orderinfoqueryActivityLayout == null) {
        break missingId;
      }

      missingId = "queryView";
      ViewOrderInfoQuery queryView = rootView.findViewById(R.id.query_view);
      if (queryView == null) {
        break missingId;
      }

      missingId = "toolbar";
      Toolbar toolbar = rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; a root of another type throws ClassCastException.
      return new OrderinfoqueryActivityBinding((LinearLayout) rootView,
          orderinfoqueryActivityLayout, queryView, toolbar);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
