/*
 * Binds a seek bar widget layout. Its ConstraintLayout root holds a CustomSeekBar, a background
 * image and a plain View held as a zero mark. inflate loads R.layout.custom_seekbar_with_text and
 * hands the root to bind, which resolves the three children in order and wraps them. The binding
 * only holds these references; any positioning or showing of the mark is done by code that holds
 * it.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor_new.CustomSeekBar;

public final class CustomSeekbarWithTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CustomSeekBar customSeekbar;

  @NonNull
  public final AppCompatImageView customSeekbarBackgroundImage;

  /**
   * Held as a plain View, so the lookup works whatever widget type the layout uses for this ID.
   */
  @NonNull
  public final View customSeekbarZeroMark;

  private CustomSeekbarWithTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull CustomSeekBar customSeekbar,
      @NonNull AppCompatImageView customSeekbarBackgroundImage,
      @NonNull View customSeekbarZeroMark) {
    this.rootView = rootView;
    this.customSeekbar = customSeekbar;
    this.customSeekbarBackgroundImage = customSeekbarBackgroundImage;
    this.customSeekbarZeroMark = customSeekbarZeroMark;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomSeekbarWithTextBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, so the caller must add getRoot() to a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomSeekbarWithTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the ConstraintLayout root as the returned view. A parent, when present,
    // only supplies layout params.
    View root = inflater.inflate(R.layout.custom_seekbar_with_text, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomSeekbarWithTextBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is named in the exception.
    String missingId;
    missingId: {
      missingId = "customSeekbar";
      // This assignment throws ClassCastException if the view with custom_seekbar is not a
      // CustomSeekBar.
      CustomSeekBar customSeekbar = rootView.findViewById(R.id.custom_seekbar);
      if (customSeekbar == null) {
        break missingId;
      }

      missingId = "customSeekbarBackgroundImage";
      AppCompatImageView customSeekbarBackgroundImage = rootView.findViewById(R.id.custom_seekbar_background_image);
      if (customSeekbarBackgroundImage == null) {
        break missingId;
      }

      missingId = "customSeekbarZeroMark";
      View customSeekbarZeroMark = rootView.findViewById(R.id.custom_seekbar_zero_mark);
      if (customSeekbarZeroMark == null) {
        break missingId;
      }

      // Reached once all three lookups succeed. The root must itself be a ConstraintLayout, or the
      // cast fails.
      return new CustomSeekbarWithTextBinding((ConstraintLayout) rootView, customSeekbar,
          customSeekbarBackgroundImage, customSeekbarZeroMark);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
