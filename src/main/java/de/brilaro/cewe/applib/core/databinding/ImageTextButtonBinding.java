/*
 * Binds a composite button layout: a RelativeLayout root holding an AppCompatButton, an
 * AppCompatImageView and an AppCompatTextView. Each findViewById result is assigned to its
 * AppCompat field type, so a view of an unrelated class under one of these ids fails with
 * ClassCastException. Callers get instances only through bind, directly or via inflate, and bind
 * either fills all three fields or throws.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class ImageTextButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatButton imageTextButtonButton;

  @NonNull
  public final AppCompatImageView imageTextButtonPicture;

  @NonNull
  public final AppCompatTextView imageTextButtonText;

  /**
   * Private, so the three children are stored only after bind has checked that each one exists.
   */
  private ImageTextButtonBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatButton imageTextButtonButton,
      @NonNull AppCompatImageView imageTextButtonPicture,
      @NonNull AppCompatTextView imageTextButtonText) {
    this.rootView = rootView;
    this.imageTextButtonButton = imageTextButtonButton;
    this.imageTextButtonPicture = imageTextButtonPicture;
    this.imageTextButtonText = imageTextButtonText;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageTextButtonBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_* attributes are not turned into layout params and
    // the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageTextButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach stays false so the inflater returns the RelativeLayout root; the optional addView
    // below needs a non-null parent.
    View root = inflater.inflate(R.layout.image_text_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageTextButtonBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the field name of the first missing view.
    String missingId;
    // Lookups go button, picture, text; e.g. with image_text_button_picture absent, the message
    // ends in "imageTextButtonPicture" and the text view is never searched.
    missingId: {
      missingId = "imageTextButtonButton";
      AppCompatButton imageTextButtonButton = rootView.findViewById(R.id.image_text_button_button);
      if (imageTextButtonButton == null) {
        break missingId;
      }

      missingId = "imageTextButtonPicture";
      AppCompatImageView imageTextButtonPicture =
          rootView.findViewById(R.id.image_text_button_picture);
      if (imageTextButtonPicture == null) {
        break missingId;
      }

      missingId = "imageTextButtonText";
      AppCompatTextView imageTextButtonText = rootView.findViewById(R.id.image_text_button_text);
      if (imageTextButtonText == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root; any other root type throws ClassCastException
      // after all three lookups pass.
      return new ImageTextButtonBinding((RelativeLayout) rootView, imageTextButtonButton,
          imageTextButtonPicture, imageTextButtonText);
    }
    // Only a break reaches this line, so missingId always names the first field whose view was not
    // found.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
