/*
 * Binds the photo picker screen layout, whose ConstraintLayout root holds an AppBarLayout, a
 * UIToolBar, a ViewNewFileSelection and a ViewRaisedButtonBottomBar. Each findViewById result is
 * assigned to its field's declared type, so the layout must declare views of those classes under
 * the matching ids, or a ClassCastException follows. As in the other bindings, inflate feeds bind,
 * and bind either returns an instance with all four children set or throws.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.appbar.AppBarLayout;

import de.brilaro.android.core.ui.lifecycle.UIToolBar;
import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.filepicker.ViewNewFileSelection;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewRaisedButtonBottomBar;

public final class FotopickerActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppBarLayout barlayout;

  @NonNull
  public final ViewRaisedButtonBottomBar bottomBar;

  @NonNull
  public final ViewNewFileSelection fileselection;

  @NonNull
  public final UIToolBar toolbar;

  private FotopickerActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout barlayout, @NonNull ViewRaisedButtonBottomBar bottomBar,
      @NonNull ViewNewFileSelection fileselection, @NonNull UIToolBar toolbar) {
    this.rootView = rootView;
    this.barlayout = barlayout;
    this.bottomBar = bottomBar;
    this.fileselection = fileselection;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FotopickerActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root's layout_* attributes are not applied, so the caller sets or
    // supplies layout params when attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FotopickerActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Layout params come from parent when one is given; attaching is left to the next step so bind
    // sees the ConstraintLayout root and not the parent.
    View root = inflater.inflate(R.layout.fotopicker_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FotopickerActivityBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the field name of the first missing view.
    String missingId;
    // Lookup order is barlayout, bottomBar, fileselection, toolbar; e.g. with bottom_bar absent,
    // the message names "bottomBar" and the last two ids are never searched.
    missingId: {
      missingId = "barlayout";
      AppBarLayout barlayout = rootView.findViewById(R.id.barlayout);
      if (barlayout == null) {
        break missingId;
      }

      missingId = "bottomBar";
      ViewRaisedButtonBottomBar bottomBar = rootView.findViewById(R.id.bottom_bar);
      if (bottomBar == null) {
        break missingId;
      }

      missingId = "fileselection";
      ViewNewFileSelection fileselection = rootView.findViewById(R.id.fileselection);
      if (fileselection == null) {
        break missingId;
      }

      missingId = "toolbar";
      UIToolBar toolbar = rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only after all four children are found; a non-ConstraintLayout root still fails
      // here with ClassCastException.
      return new FotopickerActivityBinding((ConstraintLayout) rootView, barlayout, bottomBar,
          fileselection, toolbar);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
