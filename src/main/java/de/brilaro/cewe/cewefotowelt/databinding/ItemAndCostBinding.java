/*
 * Holds the item_and_cost row: a RelativeLayout root with an item TextView, a price TextView and a
 * FrameLayout on each side. bind resolves the four IDs in the order itemText, leftFrame,
 * priceText, rightFrame and throws on the first one missing, so a returned instance always has all
 * four fields set. The inflate overloads differ only in whether a parent supplies layout params
 * and receives the view.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.cewefotowelt.R;

public final class ItemAndCostBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView itemText;

  @NonNull
  public final FrameLayout leftFrame;

  @NonNull
  public final TextView priceText;

  @NonNull
  public final FrameLayout rightFrame;

  private ItemAndCostBinding(@NonNull RelativeLayout rootView, @NonNull TextView itemText,
      @NonNull FrameLayout leftFrame, @NonNull TextView priceText,
      @NonNull FrameLayout rightFrame) {
    this.rootView = rootView;
    this.itemText = itemText;
    this.leftFrame = leftFrame;
    this.priceText = priceText;
    this.rightFrame = rightFrame;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAndCostBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAndCostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, supplies layout params. The view is added only in the branch below,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_and_cost, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAndCostBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first missing view.
    String missingId;
    missingView: {
      missingId = "itemText";
      // findViewById searches the root and all its descendants, so a matching ID nested at any
      // depth is accepted.
      TextView itemText = rootView.findViewById(R.id.item_text);
      if (itemText == null) {
        break missingView;
      }

      missingId = "leftFrame";
      FrameLayout leftFrame = rootView.findViewById(R.id.left_frame);
      if (leftFrame == null) {
        break missingView;
      }

      missingId = "priceText";
      TextView priceText = rootView.findViewById(R.id.price_text);
      if (priceText == null) {
        break missingView;
      }

      missingId = "rightFrame";
      FrameLayout rightFrame = rootView.findViewById(R.id.right_frame);
      if (rightFrame == null) {
        break missingView;
      }

      // Reaching here means all four lookups succeeded; the root must still be a RelativeLayout or
      // the cast throws.
      return new ItemAndCostBinding((RelativeLayout) rootView, itemText, leftFrame, priceText,
          rightFrame);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
