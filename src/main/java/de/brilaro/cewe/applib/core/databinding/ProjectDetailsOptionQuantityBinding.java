/*
 * Wraps the project_details_option_quantity layout, a LinearLayout row with minus and plus image
 * views, an option label and a separator, and exposes these as final fields. The inflate overloads
 * produce the tree and pass it to bind, which either returns a complete binding or throws, so no
 * field is ever left null.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

/**
 * A view binding for project_details_option_quantity.xml
 */
public final class ProjectDetailsOptionQuantityBinding {
  /**
   * getRoot hands this back; bind fills it by casting the root to LinearLayout, which throws
   * ClassCastException for any other root type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView minusButton;

  @NonNull
  public final TextView optionText;

  @NonNull
  public final ImageView plusButton;

  @NonNull
  public final View separator;

  private ProjectDetailsOptionQuantityBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView minusButton, @NonNull TextView optionText,
      @NonNull ImageView plusButton, @NonNull View separator) {
    this.rootView = rootView;
    this.minusButton = minusButton;
    this.optionText = optionText;
    this.plusButton = plusButton;
    this.separator = separator;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectDetailsOptionQuantityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProjectDetailsOptionQuantityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater only borrows parent for layout params; whether the row joins the parent is
    // decided solely by attachToParent below.
    View root = inflater.inflate(R.layout.project_details_option_quantity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectDetailsOptionQuantityBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its field name.
    String missingId;
    missingId: {
      // Each lookup is typed, so a view found under this ID that is not an ImageView throws
      // ClassCastException here instead of the missing-view error.
      ImageView minusButton = rootView.findViewById(R.id.minus_button);
      if (minusButton == null) {
        missingId = "minusButton";
        break missingId;
      }

      TextView optionText = rootView.findViewById(R.id.option_text);
      if (optionText == null) {
        missingId = "optionText";
        break missingId;
      }

      ImageView plusButton = rootView.findViewById(R.id.plus_button);
      if (plusButton == null) {
        missingId = "plusButton";
        break missingId;
      }

      View separator = rootView.findViewById(R.id.separator);
      if (separator == null) {
        missingId = "separator";
        break missingId;
      }

      return new ProjectDetailsOptionQuantityBinding((LinearLayout) rootView, minusButton,
          optionText, plusButton, separator);
    }
    // Example: a layout without plus_button passes the first two checks, breaks at the third, and
    // throws with a message ending in plusButton.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
