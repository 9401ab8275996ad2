/*
 * Binds the view_mobilecase_variant_list layout, a FrameLayout with a disclaimer section and a
 * list view, in the same shape as the product list binding. The disclaimer view is wrapped at once
 * in a StartDisclaimerBinding, while the list stays a plain View. bind checks the disclaimer first
 * and the list second, and throws naming the first one absent.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.cewefotowelt.R;

public final class ViewMobilecaseVariantListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final StartDisclaimerBinding disclaimer;

  /**
   * Typed as plain View, so no list-specific methods are available without a cast.
   */
  @NonNull
  public final View list;

  private ViewMobilecaseVariantListBinding(@NonNull FrameLayout rootView,
      @NonNull StartDisclaimerBinding disclaimer, @NonNull View list) {
    this.rootView = rootView;
    this.disclaimer = disclaimer;
    this.list = list;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMobilecaseVariantListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMobilecaseVariantListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_mobilecase_variant_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMobilecaseVariantListBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the name of the first missing view.
    String missingId;
    // If the root has a disclaimer but no list, missingId moves from disclaimer to list. The
    // second lookup then returns null and the message ends in list.
    missingId: {
      missingId = "disclaimer";
      View disclaimer = rootView.findViewById(R.id.disclaimer);
      if (disclaimer == null) {
        break missingId;
      }
      StartDisclaimerBinding binding_disclaimer = StartDisclaimerBinding.bind(disclaimer);

      missingId = "list";
      View list = rootView.findViewById(R.id.list);
      if (list == null) {
        break missingId;
      }

      return new ViewMobilecaseVariantListBinding((FrameLayout) rootView, binding_disclaimer, list);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
