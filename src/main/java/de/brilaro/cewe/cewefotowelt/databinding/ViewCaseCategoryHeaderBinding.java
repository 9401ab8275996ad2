/*
 * Wraps the view_case_category_header layout, whose root is itself a ViewCaseCategoryHeader; no
 * child views are bound here. inflate builds the tree and optionally attaches it, then bind checks
 * the root and casts it.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.products.mobilecases.ViewCaseCategoryHeader;

public final class ViewCaseCategoryHeaderBinding implements ViewBinding {
  @NonNull
  private final ViewCaseCategoryHeader rootView;

  private ViewCaseCategoryHeaderBinding(@NonNull ViewCaseCategoryHeader rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ViewCaseCategoryHeader getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCaseCategoryHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCaseCategoryHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the explicit addView below, so the same code serves both the attached
    // and detached cases.
    View root = inflater.inflate(R.layout.view_case_category_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCaseCategoryHeaderBinding bind(@NonNull View rootView) {
    // A null root is rejected with the message rootView. A non-null root of another type throws
    // ClassCastException at the cast below.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ViewCaseCategoryHeaderBinding((ViewCaseCategoryHeader) rootView);
  }
}
