/*
 * Binds a layout with a RelativeLayout root holding a custom bottom bar, an ExpandedImageView and
 * a NavigableFrame. The inflate overloads build the tree and pass it to bind. bind resolves the
 * three children by ID in that order, stops with a NullPointerException naming the first one
 * missing, and otherwise creates an instance whose final fields keep those references.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.ExpandedImageView;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewRaisedButtonBottomBar;
import de.brilaro.view_navigation.NavigableFrame;

/** Binding to access the views from photobook_photoselection.xml directly. */
public final class PhotobookPhotoselectionBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ViewRaisedButtonBottomBar bottomBar;

  @NonNull
  public final ExpandedImageView expandedImage;

  /**
   * The NavigableFrame type comes from a separate view_navigation package; the layout must declare
   * that class under this ID.
   */
  @NonNull
  public final NavigableFrame navFrame;

  private PhotobookPhotoselectionBinding(@NonNull RelativeLayout rootView,
      @NonNull ViewRaisedButtonBottomBar bottomBar, @NonNull ExpandedImageView expandedImage,
      @NonNull NavigableFrame navFrame) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.expandedImage = expandedImage;
    this.navFrame = navFrame;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotobookPhotoselectionBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment: the root is returned detached and without parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotobookPhotoselectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Uses parent only to create layout params; attachment happens in the next step, and only if
    // requested, so a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.photobook_photoselection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotobookPhotoselectionBinding bind(@NonNull View rootView) {
    // Holds the name of the first required view that is missing.
    String id;
    // Checks run bottom bar, expanded image, nav frame. If only the nav frame is absent, the first
    // two lookups still run before the exception reports "navFrame".
    missingId: {
      ViewRaisedButtonBottomBar bottomBar = rootView.findViewById(R.id.bottom_bar);
      if (bottomBar == null) {
        id = "bottomBar";
        break missingId;
      }

      ExpandedImageView expandedImage = rootView.findViewById(R.id.expanded_image);
      if (expandedImage == null) {
        id = "expandedImage";
        break missingId;
      }

      NavigableFrame navFrame = rootView.findViewById(R.id.nav_frame);
      if (navFrame == null) {
        id = "navFrame";
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException even though all
      // children were found.
      return new PhotobookPhotoselectionBinding((RelativeLayout) rootView, bottomBar, expandedImage,
          navFrame);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(id));
  }
}
