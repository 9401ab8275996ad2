/*
 * Wraps the view_mobilecase_product_list_no_internet layout, whose root is a MaskedFrameLayout
 * with no bound children. Both inflate overloads end in bind, which rejects a null root and casts
 * any other root to MaskedFrameLayout, so getRoot returns that type directly.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.ui.views.MaskedFrameLayout;
import de.brilaro.cewe.cewefotowelt.R;

public final class ViewMobilecaseProductListNoInternetBinding implements ViewBinding {
  @NonNull
  private final MaskedFrameLayout rootView;

  private ViewMobilecaseProductListNoInternetBinding(@NonNull MaskedFrameLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public MaskedFrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMobilecaseProductListNoInternetBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMobilecaseProductListNoInternetBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the root. When attachToParent is true, the root is added
    // afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.view_mobilecase_product_list_no_internet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMobilecaseProductListNoInternetBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any root that is not a MaskedFrameLayout throws ClassCastException here.
    return new ViewMobilecaseProductListNoInternetBinding((MaskedFrameLayout) rootView);
  }
}
