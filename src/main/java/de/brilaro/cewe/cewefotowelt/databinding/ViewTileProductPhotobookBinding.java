/*
 * Binds the photobook product tile, whose root is a PercentRelativeLayout and whose six children
 * are two ViewResourceImages, an ImageView, a ClipFrame, a FrameLayout and a TextView. inflate
 * builds R.layout.view_tile_product_photobook and passes its root to bind. bind looks up the six
 * IDs in order, throws a NullPointerException naming the first one missing, and casts the root
 * only once all are found.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.utils.ClipFrame;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewResourceImage;

public final class ViewTileProductPhotobookBinding implements ViewBinding {
  /**
   * Returned by getRoot as PercentRelativeLayout, so callers get that type without casting.
   */
  @NonNull
  private final PercentRelativeLayout rootView;

  @NonNull
  public final ViewResourceImage image;

  @NonNull
  public final ImageView keyVisual;

  @NonNull
  public final ClipFrame keyVisualFrame;

  @NonNull
  public final ViewResourceImage productTileBrandFlag;

  /**
   * Held as a FrameLayout, so setText is not available on this reference.
   */
  @NonNull
  public final FrameLayout productTileBrandText;

  /**
   * A plain TextView, unlike the HtmlTextView fields in the other bindings here, so only plain
   * TextView methods are available through it.
   */
  @NonNull
  public final TextView productTitle;

  private ViewTileProductPhotobookBinding(@NonNull PercentRelativeLayout rootView,
      @NonNull ViewResourceImage image, @NonNull ImageView keyVisual,
      @NonNull ClipFrame keyVisualFrame, @NonNull ViewResourceImage productTileBrandFlag,
      @NonNull FrameLayout productTileBrandText, @NonNull TextView productTitle) {
    this.rootView = rootView;
    this.image = image;
    this.keyVisual = keyVisual;
    this.keyVisualFrame = keyVisualFrame;
    this.productTileBrandFlag = productTileBrandFlag;
    this.productTileBrandText = productTileBrandText;
    this.productTitle = productTitle;
  }

  @Override
  @NonNull
  public PercentRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTileProductPhotobookBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater gets parent only for LayoutParams and never attaches. The explicit addView means
   * attachToParent true requires a non-null parent.
   */
  @NonNull
  public static ViewTileProductPhotobookBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_tile_product_photobook, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The lookups stop at the first null, and missingId names that field. If key_visual_frame and
   * product_title are both missing, the error names keyVisualFrame because it is checked first. A
   * view of the wrong class under an ID fails at its cast with ClassCastException.
   */
  @NonNull
  public static ViewTileProductPhotobookBinding bind(@NonNull View rootView) {
    int id;
    String missingId;
    missingId: {
      id = R.id.image;
      missingId = "image";
      ViewResourceImage image = (ViewResourceImage) rootView.findViewById(id);
      if (image == null) {
        break missingId;
      }

      id = R.id.key_visual;
      missingId = "keyVisual";
      ImageView keyVisual = (ImageView) rootView.findViewById(id);
      if (keyVisual == null) {
        break missingId;
      }

      id = R.id.key_visual_frame;
      missingId = "keyVisualFrame";
      ClipFrame keyVisualFrame = (ClipFrame) rootView.findViewById(id);
      if (keyVisualFrame == null) {
        break missingId;
      }

      id = R.id.product_tile_brand_flag;
      missingId = "productTileBrandFlag";
      ViewResourceImage productTileBrandFlag = (ViewResourceImage) rootView.findViewById(id);
      if (productTileBrandFlag == null) {
        break missingId;
      }

      id = R.id.product_tile_brand_text;
      missingId = "productTileBrandText";
      FrameLayout productTileBrandText = (FrameLayout) rootView.findViewById(id);
      if (productTileBrandText == null) {
        break missingId;
      }

      id = R.id.product_title;
      missingId = "productTitle";
      TextView productTitle = (TextView) rootView.findViewById(id);
      if (productTitle == null) {
        break missingId;
      }

      // The PercentRelativeLayout cast of the root runs only after all six children were found. A
      // root of another type fails here rather than with the missing-view message.
      return new ViewTileProductPhotobookBinding((PercentRelativeLayout) rootView, image, keyVisual,
          keyVisualFrame, productTileBrandFlag, productTileBrandText, productTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
