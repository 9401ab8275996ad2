/*
 * Binds one shiny_filepicker_item entry: a LinearLayout root containing a CardView, two ImageViews
 * for the icon background and the icon, and two TextViews for the source name and description.
 * bind resolves the five IDs in the order card, iconBackground, sourceDescription, sourceIcon,
 * sourceName, and on the first miss leaves the labelled block to throw with that name. Only a full
 * set of five reaches the constructor, so the fields never hold null.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import de.brilaro.cewe.cewefotowelt.R;

public final class ShinyFilepickerItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CardView card;

  @NonNull
  public final ImageView iconBackground;

  @NonNull
  public final TextView sourceDescription;

  @NonNull
  public final ImageView sourceIcon;

  @NonNull
  public final TextView sourceName;

  private ShinyFilepickerItemBinding(@NonNull LinearLayout rootView, @NonNull CardView card,
      @NonNull ImageView iconBackground, @NonNull TextView sourceDescription,
      @NonNull ImageView sourceIcon, @NonNull TextView sourceName) {
    this.rootView = rootView;
    this.card = card;
    this.iconBackground = iconBackground;
    this.sourceDescription = sourceDescription;
    this.sourceIcon = sourceIcon;
    this.sourceName = sourceName;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShinyFilepickerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShinyFilepickerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A caller can pass a parent with attachToParent false to get layout params based on that
    // parent without the view being added to it.
    View root = inflater.inflate(R.layout.shiny_filepicker_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShinyFilepickerItemBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first missing view.
    String missingId;
    missingView: {
      missingId = "card";
      // Each lookup searches the whole subtree under the root, so these views can sit at any
      // depth.
      CardView card = rootView.findViewById(R.id.card);
      if (card == null) {
        break missingView;
      }

      missingId = "iconBackground";
      ImageView iconBackground = rootView.findViewById(R.id.icon_background);
      if (iconBackground == null) {
        break missingView;
      }

      missingId = "sourceDescription";
      TextView sourceDescription = rootView.findViewById(R.id.source_description);
      if (sourceDescription == null) {
        break missingView;
      }

      missingId = "sourceIcon";
      ImageView sourceIcon = rootView.findViewById(R.id.source_icon);
      if (sourceIcon == null) {
        break missingView;
      }

      missingId = "sourceName";
      TextView sourceName = rootView.findViewById(R.id.source_name);
      if (sourceName == null) {
        break missingView;
      }

      // The root must be a LinearLayout; any other root type throws ClassCastException here even
      // after all five lookups pass.
      return new ShinyFilepickerItemBinding((LinearLayout) rootView, card, iconBackground,
          sourceDescription, sourceIcon, sourceName);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
