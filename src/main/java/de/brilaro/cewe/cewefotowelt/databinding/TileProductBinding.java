/*
 * Binds the tile_product layout, rooted in a ViewFixedAspectRatio, to its product image, brand
 * flag, brand text container and title. The inflate overloads and bind share one path: inflate
 * creates the tree and optionally adds it to the parent. bind then resolves each child in a fixed
 * order and throws on the first one absent, so a returned binding never holds a null field.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.ui.task.startscreen.views.ViewFixedAspectRatio;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewResourceImage;

public final class TileProductBinding implements ViewBinding {
  @NonNull
  private final ViewFixedAspectRatio rootView;

  @NonNull
  public final ViewResourceImage productImage;

  /**
   * Shares the ViewResourceImage type with productImage, so the two are told apart only by their
   * IDs.
   */
  @NonNull
  public final ViewResourceImage productTileBrandFlag;

  @NonNull
  public final FrameLayout productTileBrandText;

  @NonNull
  public final TextView productTitle;

  private TileProductBinding(@NonNull ViewFixedAspectRatio rootView,
      @NonNull ViewResourceImage productImage, @NonNull ViewResourceImage productTileBrandFlag,
      @NonNull FrameLayout productTileBrandText, @NonNull TextView productTitle) {
    this.rootView = rootView;
    this.productImage = productImage;
    this.productTileBrandFlag = productTileBrandFlag;
    this.productTileBrandText = productTileBrandText;
    this.productTitle = productTitle;
  }

  @Override
  @NonNull
  public ViewFixedAspectRatio getRoot() {
    return rootView;
  }

  @NonNull
  public static TileProductBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TileProductBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters here. With attachToParent true, a null parent
    // fails at addView with a NullPointerException.
    View root = inflater.inflate(R.layout.tile_product, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TileProductBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the name of the first missing view.
    String missingId;
    missingId: {
      // The order of checks decides which name is reported. If both product_image and
      // product_title are missing, the message names productImage, because the block breaks at the
      // first failure.
      missingId = "productImage";
      ViewResourceImage productImage = rootView.findViewById(R.id.product_image);
      if (productImage == null) {
        break missingId;
      }

      missingId = "productTileBrandFlag";
      ViewResourceImage productTileBrandFlag = rootView.findViewById(R.id.product_tile_brand_flag);
      if (productTileBrandFlag == null) {
        break missingId;
      }

      missingId = "productTileBrandText";
      FrameLayout productTileBrandText = rootView.findViewById(R.id.product_tile_brand_text);
      if (productTileBrandText == null) {
        break missingId;
      }

      missingId = "productTitle";
      TextView productTitle = rootView.findViewById(R.id.product_title);
      if (productTitle == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a ViewFixedAspectRatio; any other root type
      // throws ClassCastException here.
      return new TileProductBinding((ViewFixedAspectRatio) rootView, productImage,
          productTileBrandFlag, productTileBrandText, productTitle);
    }
    // missingId always holds a name at this point, since every break follows an assignment.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
