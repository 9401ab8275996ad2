/*
 * Wraps the view tree inflated from the startscreen_choice_products_decor layout and keeps direct
 * references to its client area, two customer-care text lines and an image. Callers either inflate
 * the layout through one of the two inflate overloads or pass an existing root to bind. Both paths
 * end in bind, which looks up each view once, so later code reads fields instead of searching the
 * tree again.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.cewefotowelt.R;

public final class StartscreenChoiceProductsDecorBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  /**
   * Null when the bound layout has no view with the client_area ID, so callers must check it
   * before use.
   */
  @Nullable
  public final LinearLayout clientArea;

  @Nullable
  public final TextView customerCareFirstLine;

  @Nullable
  public final TextView customerCareSecondLine;

  /**
   * Never null once an instance exists, because bind throws before construction if the image is
   * not found.
   */
  @NonNull
  public final ImageView image;

  private StartscreenChoiceProductsDecorBinding(@NonNull View rootView,
      @Nullable LinearLayout clientArea, @Nullable TextView customerCareFirstLine,
      @Nullable TextView customerCareSecondLine, @NonNull ImageView image) {
    this.rootView = rootView;
    this.clientArea = clientArea;
    this.customerCareFirstLine = customerCareFirstLine;
    this.customerCareSecondLine = customerCareSecondLine;
    this.image = image;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static StartscreenChoiceProductsDecorBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-derived layout parameters and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartscreenChoiceProductsDecorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout parameters. Attaching
    // happens separately below, so parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.startscreen_choice_products_decor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartscreenChoiceProductsDecorBinding bind(@NonNull View rootView) {
    // Only the image is required; the other views may be absent in some layout variants.
    LinearLayout clientArea = rootView.findViewById(R.id.client_area);
    TextView customerCareFirstLine = rootView.findViewById(R.id.customer_care_first_line);
    TextView customerCareSecondLine = rootView.findViewById(R.id.customer_care_second_line);
    ImageView image = rootView.findViewById(R.id.image);
    if (image == null) {
      throw new NullPointerException("Missing required view with ID: ".concat("image"));
    }

    return new StartscreenChoiceProductsDecorBinding(rootView, clientArea,
        customerCareFirstLine, customerCareSecondLine, image);
  }
}
