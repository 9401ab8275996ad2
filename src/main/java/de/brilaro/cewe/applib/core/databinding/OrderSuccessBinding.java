/*
 * Collects five child views of a layout built on a ConstraintLayout root: an app bar with its
 * toolbar, a graphic, a content container and a raised button bar. Inflation and binding are
 * split, so callers can either inflate the layout or bind an existing root. Both routes end in
 * bind, which requires every child and throws a NullPointerException naming the first one that is
 * absent.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewRaisedButtonBottomBar;

public final class OrderSuccessBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, which narrows the ViewBinding return type to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final AppCompatImageView orderSuccessGraphic;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final LinearLayout vcsContent;

  @NonNull
  public final ViewRaisedButtonBottomBar vcsRaisedButtonBar;

  /**
   * Takes views that bind has already found, so it stores them without further checks.
   */
  private OrderSuccessBinding(@NonNull ConstraintLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull AppCompatImageView orderSuccessGraphic, @NonNull Toolbar toolbar,
      @NonNull LinearLayout vcsContent, @NonNull ViewRaisedButtonBottomBar vcsRaisedButtonBar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.orderSuccessGraphic = orderSuccessGraphic;
    this.toolbar = toolbar;
    this.vcsContent = vcsContent;
    this.vcsRaisedButtonBar = vcsRaisedButtonBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderSuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderSuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attaching during inflation keeps the returned view equal to the layout root, which bind
    // must be able to cast.
    View root = inflater.inflate(R.layout.order_success, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OrderSuccessBinding bind(@NonNull View rootView) {
    // Set before each lookup, so after a break it names the view whose search just failed.
    String missingId;
    missingId: {
      missingId = "appBar";
      AppBarLayout appBar = rootView.findViewById(R.id.app_bar);
      if (appBar == null) {
        break missingId;
      }

      missingId = "orderSuccessGraphic";
      AppCompatImageView orderSuccessGraphic = rootView.findViewById(R.id.order_success_graphic);
      if (orderSuccessGraphic == null) {
        break missingId;
      }

      missingId = "toolbar";
      // Looked up from the root rather than from appBar, so the toolbar's place in the tree does
      // not affect the search.
      Toolbar toolbar = rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      missingId = "vcsContent";
      LinearLayout vcsContent = rootView.findViewById(R.id.vcs_content);
      if (vcsContent == null) {
        break missingId;
      }

      missingId = "vcsRaisedButtonBar";
      ViewRaisedButtonBottomBar vcsRaisedButtonBar = rootView.findViewById(R.id.vcs_raised_button_bar);
      if (vcsRaisedButtonBar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout; any other type throws ClassCastException here.
      return new OrderSuccessBinding((ConstraintLayout) rootView, appBar, orderSuccessGraphic,
          toolbar, vcsContent, vcsRaisedButtonBar);
    }
    // For example, a root lacking vcs_content throws with a message ending in vcsContent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
