/*
 * Binds the tile_article layout, whose root is a ViewFixedAspectRatio, to fields for its image
 * frame, info button and icon, and product title and subtitle. Both inflate overloads funnel into
 * bind, which resolves every child once. bind refuses to build a binding unless all five children
 * are present, so every public field is non-null for the binding's lifetime.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewFixedAspectRatio;
import de.brilaro.cewe.cewefotowelt.R;

public final class TileArticleBinding implements ViewBinding {
  /**
   * Typed as the custom root class so getRoot returns it without a cast at call sites.
   */
  @NonNull
  private final ViewFixedAspectRatio rootView;

  @NonNull
  public final FrameLayout imageFrame;

  @NonNull
  public final FrameLayout infoButton;

  @NonNull
  public final AppCompatImageView infoIcon;

  @NonNull
  public final TextView productSubtitle;

  @NonNull
  public final TextView productTitle;

  private TileArticleBinding(@NonNull ViewFixedAspectRatio rootView,
      @NonNull FrameLayout imageFrame, @NonNull FrameLayout infoButton,
      @NonNull AppCompatImageView infoIcon, @NonNull TextView productSubtitle,
      @NonNull TextView productTitle) {
    this.rootView = rootView;
    this.imageFrame = imageFrame;
    this.infoButton = infoButton;
    this.infoIcon = infoIcon;
    this.productSubtitle = productSubtitle;
    this.productTitle = productTitle;
  }

  @Override
  @NonNull
  public ViewFixedAspectRatio getRoot() {
    return rootView;
  }

  @NonNull
  public static TileArticleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TileArticleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so attachment is controlled by attachToParent alone; parent must
    // be non-null when that flag is true.
    View root = inflater.inflate(R.layout.tile_article, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileArticleBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the name of the first missing view.
    String missingId;
    missingId: {
      // Each lookup first records its own name in missingId, so a break leaves the name of the
      // view that was not found. For example, if image_frame and info_button exist but info_icon
      // does not, the exception message ends in infoIcon.
      missingId = "imageFrame";
      FrameLayout imageFrame = rootView.findViewById(R.id.image_frame);
      if (imageFrame == null) {
        break missingId;
      }

      missingId = "infoButton";
      FrameLayout infoButton = rootView.findViewById(R.id.info_button);
      if (infoButton == null) {
        break missingId;
      }

      missingId = "infoIcon";
      AppCompatImageView infoIcon = rootView.findViewById(R.id.info_icon);
      if (infoIcon == null) {
        break missingId;
      }

      missingId = "productSubtitle";
      TextView productSubtitle = rootView.findViewById(R.id.product_subtitle);
      if (productSubtitle == null) {
        break missingId;
      }

      missingId = "productTitle";
      TextView productTitle = rootView.findViewById(R.id.product_title);
      if (productTitle == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed. The cast throws ClassCastException if the root
      // is not a ViewFixedAspectRatio.
      return new TileArticleBinding((ViewFixedAspectRatio) rootView, imageFrame, infoButton,
          infoIcon, productSubtitle, productTitle);
    }
    // Reachable only through a break, because the successful path returns inside the block.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
