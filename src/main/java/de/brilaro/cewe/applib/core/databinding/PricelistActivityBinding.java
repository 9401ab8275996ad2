/*
 * Binds a screen layout with a LinearLayout root holding a Toolbar and a ViewPricelist. The
 * inflate overloads create the tree and hand it to bind. bind looks up the toolbar first and the
 * price-list view second, fails with a NullPointerException naming the first one missing, and
 * otherwise wraps both in an immutable holder.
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
import de.brilaro.cewe.applib.core.ui.task.pricelist_new.ViewPricelist;

/** Binding to access the views from pricelist_activity.xml directly. */
public final class PricelistActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar toolbar;

  /**
   * A project view class from the pricelist_new package, found by ID and cast to this type during
   * bind.
   */
  @NonNull
  public final ViewPricelist viewPricelist;

  private PricelistActivityBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar,
      @NonNull ViewPricelist viewPricelist) {
    this.rootView = rootView;
    this.toolbar = toolbar;
    this.viewPricelist = viewPricelist;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PricelistActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: no parent is given, so the caller must add getRoot() to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PricelistActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params only, and addView below needs it non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.pricelist_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PricelistActivityBinding bind(@NonNull View rootView) {
    // Holds the name of the first required view that is missing.
    String id;
    // The toolbar is checked first, so a layout missing both children reports "toolbar".
    missingId: {
      Toolbar toolbar = rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        id = "toolbar";
        break missingId;
      }

      ViewPricelist viewPricelist = rootView.findViewById(R.id.view_pricelist);
      if (viewPricelist == null) {
        id = "viewPricelist";
        break missingId;
      }

      // The root must be a LinearLayout; any other type fails this cast with ClassCastException.
      return new PricelistActivityBinding((LinearLayout) rootView, toolbar, viewPricelist);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(id));
  }
}
