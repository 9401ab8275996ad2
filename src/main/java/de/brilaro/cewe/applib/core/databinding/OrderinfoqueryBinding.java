/*
 * Binds a ConstraintLayout root to an edit field, a button and a text view. inflate turns the
 * layout into views and hands the root to bind, which requires all three children and throws a
 * NullPointerException naming the first one missing.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class OrderinfoqueryBinding implements ViewBinding {
  /**
   * Kept private; getRoot returns it typed as ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText editOrderId;

  @NonNull
  public final Button select;

  @NonNull
  public final TextView textView5;

  private OrderinfoqueryBinding(@NonNull ConstraintLayout rootView, @NonNull EditText editOrderId,
      @NonNull Button select, @NonNull TextView textView5) {
    this.rootView = rootView;
    this.editOrderId = editOrderId;
    this.select = select;
    this.textView5 = textView5;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderinfoqueryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderinfoqueryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout root itself, which bind needs for its cast;
    // attachment follows only if requested.
    View root = inflater.inflate(R.layout.orderinfoquery, parent, false);
    if (attachToParent) {
      // Requires parent to be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderinfoqueryBinding bind(@NonNull View rootView) {
    String missingId;
    missingId: {
      missingId = "editOrderId";
      EditText editOrderId = rootView.findViewById(R.id.edit_order_id);
      if (editOrderId == null) {
        break missingId;
      }

      missingId = "select";
      Button select = rootView.findViewById(R.id.select);
      if (select == null) {
        break missingId;
      }

      // Checked last, so it is named only when the edit field and the button were both found.
      missingId = "textView5";
      TextView textView5 = rootView.findViewById(R.id.textView5);
      if (textView5 == null) {
        break missingId;
      }

      // All three were found; the cast throws ClassCastException unless the root is a
      // ConstraintLayout.
      return new OrderinfoqueryBinding((ConstraintLayout) rootView, editOrderId, select, textView5);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
