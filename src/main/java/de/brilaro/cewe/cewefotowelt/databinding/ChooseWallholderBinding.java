/*
 * Builds or binds the choose_wallholder layout: a RelativeLayout root holding an ImageView with ID
 * image and a TextView with ID subtitle. Callers either go through an inflate method or pass an
 * already inflated root to bind. They then reach the children through the public final fields and
 * the root through getRoot.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.cewefotowelt.R;

public final class ChooseWallholderBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView subtitle;

  private ChooseWallholderBinding(@NonNull RelativeLayout rootView, @NonNull ImageView image,
      @NonNull TextView subtitle) {
    this.rootView = rootView;
    this.image = image;
    this.subtitle = subtitle;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChooseWallholderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChooseWallholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment happens in the next step rather than during inflation, so passing attachToParent
    // true with a null parent throws from addView.
    View root = inflater.inflate(R.layout.choose_wallholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChooseWallholderBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first missing view.
    String missingId;
    missingView: {
      missingId = "image";
      ImageView image = rootView.findViewById(R.id.image);
      if (image == null) {
        break missingView;
      }

      missingId = "subtitle";
      TextView subtitle = rootView.findViewById(R.id.subtitle);
      if (subtitle == null) {
        break missingView;
      }

      // The cast throws ClassCastException if the root is not a RelativeLayout, even when both
      // children were found.
      return new ChooseWallholderBinding((RelativeLayout) rootView, image, subtitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
