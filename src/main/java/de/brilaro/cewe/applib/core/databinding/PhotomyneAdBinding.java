/*
 * Binds an advertisement card: a LinearLayout root holding a logo image, a store button, a teaser
 * image, a teaser icon and a text view. Callers get an instance from inflate or bind. bind finds
 * each child by ID in declaration order, throws a NullPointerException naming the first missing
 * one, and otherwise stores all five references in final fields.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

/** Binding to access the views from photomyne_ad.xml directly. */
public final class PhotomyneAdBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView photomyneLogo;

  /**
   * Declared as android.widget.Button, so the view under this ID must be a Button or a subclass of
   * it.
   */
  @NonNull
  public final Button photomyneStoreButton;

  @NonNull
  public final ImageView photomyneTeaser;

  @NonNull
  public final ImageView photomyneTeaserIcon;

  @NonNull
  public final TextView photomyneText;

  /**
   * Private so that construction goes through bind, which has already checked every argument for
   * null.
   */
  private PhotomyneAdBinding(@NonNull LinearLayout rootView, @NonNull ImageView photomyneLogo,
      @NonNull Button photomyneStoreButton, @NonNull ImageView photomyneTeaser,
      @NonNull ImageView photomyneTeaserIcon, @NonNull TextView photomyneText) {
    this.rootView = rootView;
    this.photomyneLogo = photomyneLogo;
    this.photomyneStoreButton = photomyneStoreButton;
    this.photomyneTeaser = photomyneTeaser;
    this.photomyneTeaserIcon = photomyneTeaserIcon;
    this.photomyneText = photomyneText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotomyneAdBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotomyneAdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent for layout params only; the conditional addView below needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.photomyne_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotomyneAdBinding bind(@NonNull View rootView) {
    // Holds the name of the first required view that is missing.
    String id;
    // Five lookups run logo, store button, teaser, teaser icon, text. When the teaser and the text
    // are both missing, the exception names only "photomyneTeaser", because the break skips the
    // later checks.
    missingId: {
      ImageView photomyneLogo = rootView.findViewById(R.id.photomyne_logo);
      if (photomyneLogo == null) {
        id = "photomyneLogo";
        break missingId;
      }

      Button photomyneStoreButton = rootView.findViewById(R.id.photomyne_store_button);
      if (photomyneStoreButton == null) {
        id = "photomyneStoreButton";
        break missingId;
      }

      ImageView photomyneTeaser = rootView.findViewById(R.id.photomyne_teaser);
      if (photomyneTeaser == null) {
        id = "photomyneTeaser";
        break missingId;
      }

      ImageView photomyneTeaserIcon = rootView.findViewById(R.id.photomyne_teaser_icon);
      if (photomyneTeaserIcon == null) {
        id = "photomyneTeaserIcon";
        break missingId;
      }

      TextView photomyneText = rootView.findViewById(R.id.photomyne_text);
      if (photomyneText == null) {
        id = "photomyneText";
        break missingId;
      }

      // The cast requires a LinearLayout root; with any other type, ClassCastException is thrown
      // after all five lookups succeeded.
      return new PhotomyneAdBinding((LinearLayout) rootView, photomyneLogo, photomyneStoreButton,
          photomyneTeaser, photomyneTeaserIcon, photomyneText);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(id));
  }
}
