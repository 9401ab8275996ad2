/*
 * Wraps the view_mobilecase_variant layout, whose root is a ViewTileArticle. With no child fields,
 * the binding only exposes that root with its concrete type. inflate builds the tree and
 * optionally attaches it, then bind checks the root and casts it.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewTileArticle;

public final class ViewMobilecaseVariantBinding implements ViewBinding {
  @NonNull
  private final ViewTileArticle rootView;

  private ViewMobilecaseVariantBinding(@NonNull ViewTileArticle rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ViewTileArticle getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMobilecaseVariantBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewMobilecaseVariantBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater derive layout parameters without attaching the root.
    View root = inflater.inflate(R.layout.view_mobilecase_variant, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewMobilecaseVariantBinding bind(@NonNull View rootView) {
    // A null root fails with the message rootView. A root of another type fails at the cast below
    // with ClassCastException.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ViewMobilecaseVariantBinding((ViewTileArticle) rootView);
  }
}
