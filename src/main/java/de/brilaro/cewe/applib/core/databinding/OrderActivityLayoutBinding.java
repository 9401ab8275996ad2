/*
 * Binds a LinearLayout root to its content container and toolbar. inflate produces the root and
 * passes it to bind, which looks both up by ID and fails with a NullPointerException naming the
 * first one it cannot find.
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

public final class OrderActivityLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final Toolbar toolbar;

  private OrderActivityLayoutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout content,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.content = content;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderActivityLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderActivityLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.order_activity_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderActivityLayoutBinding bind(@NonNull View rootView) {
    String missingId;
    missingId: {
      missingId = "content";
      // findViewById also matches the root itself, so the search starts at the root and covers all
      // its descendants.
      LinearLayout content = rootView.findViewById(R.id.content);
      if (content == null) {
        break missingId;
      }

      missingId = "toolbar";
      Toolbar toolbar = rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      // Both lookups succeeded; the cast assumes the root is a LinearLayout and throws
      // ClassCastException otherwise.
      return new OrderActivityLayoutBinding((LinearLayout) rootView, content, toolbar);
    }
    // missingId holds "content" or "toolbar", whichever check broke out of the block.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
