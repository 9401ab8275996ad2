/*
 * Binds the teaser header layout, whose root is typed as ViewResourceImage and which has one more
 * ViewResourceImage and two ImageViews under named IDs. inflate builds R.layout.view_teaser_header
 * and passes the root to bind. bind finds the three IDs in order and throws a NullPointerException
 * naming the first one absent.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewResourceImage;

public final class ViewTeaserHeaderBinding implements ViewBinding {
  /**
   * getRoot returns this as ViewResourceImage, so callers can use that type's members without a
   * cast of their own.
   */
  @NonNull
  private final ViewResourceImage rootView;

  @NonNull
  public final ViewResourceImage viewTeaserHeaderImage;

  @NonNull
  public final ImageView viewTeaserHeaderImageBrandFlag;

  @NonNull
  public final ImageView viewTeaserHeaderImagePartnerLogo;

  private ViewTeaserHeaderBinding(@NonNull ViewResourceImage rootView,
      @NonNull ViewResourceImage viewTeaserHeaderImage,
      @NonNull ImageView viewTeaserHeaderImageBrandFlag,
      @NonNull ImageView viewTeaserHeaderImagePartnerLogo) {
    this.rootView = rootView;
    this.viewTeaserHeaderImage = viewTeaserHeaderImage;
    this.viewTeaserHeaderImageBrandFlag = viewTeaserHeaderImageBrandFlag;
    this.viewTeaserHeaderImagePartnerLogo = viewTeaserHeaderImagePartnerLogo;
  }

  @Override
  @NonNull
  public ViewResourceImage getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTeaserHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes parent only for LayoutParams and attaches by hand afterwards; attachToParent true
   * requires a non-null parent.
   */
  @NonNull
  public static ViewTeaserHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_teaser_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The brand flag and partner logo lookups run only if the header image was found. A tree missing
   * all three is reported as viewTeaserHeaderImage, and a wrong view type under any ID fails at
   * its cast.
   */
  @NonNull
  public static ViewTeaserHeaderBinding bind(@NonNull View rootView) {
    int id;
    String missingId;
    missingId: {
      id = R.id.view_teaser_header_image;
      missingId = "viewTeaserHeaderImage";
      ViewResourceImage viewTeaserHeaderImage = (ViewResourceImage) rootView.findViewById(id);
      if (viewTeaserHeaderImage == null) {
        break missingId;
      }

      id = R.id.view_teaser_header_image_brand_flag;
      missingId = "viewTeaserHeaderImageBrandFlag";
      ImageView viewTeaserHeaderImageBrandFlag = (ImageView) rootView.findViewById(id);
      if (viewTeaserHeaderImageBrandFlag == null) {
        break missingId;
      }

      id = R.id.view_teaser_header_image_partner_logo;
      missingId = "viewTeaserHeaderImagePartnerLogo";
      ImageView viewTeaserHeaderImagePartnerLogo = (ImageView) rootView.findViewById(id);
      if (viewTeaserHeaderImagePartnerLogo == null) {
        break missingId;
      }

      // The root is cast to ViewResourceImage only after every child lookup succeeded.
      return new ViewTeaserHeaderBinding((ViewResourceImage) rootView, viewTeaserHeaderImage,
          viewTeaserHeaderImageBrandFlag, viewTeaserHeaderImagePartnerLogo);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
