/*
 * Wraps the project_check_preview layout, rooted in a ConstraintLayout, and exposes its text view,
 * image view and an inner ConstraintLayout as final fields. Inflation and binding follow one path:
 * inflate builds the tree, and bind looks up each child, throws on the first absent one, and
 * otherwise casts the root and returns the holder.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.cewe.applib.core.R;

/**
 * A view binding for project_check_preview.xml
 */
public final class ProjectCheckPreviewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView previewEditText;

  @NonNull
  public final ImageView previewImage;

  @NonNull
  public final ConstraintLayout previewLayout;

  private ProjectCheckPreviewBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView previewEditText, @NonNull ImageView previewImage,
      @NonNull ConstraintLayout previewLayout) {
    this.rootView = rootView;
    this.previewEditText = previewEditText;
    this.previewImage = previewImage;
    this.previewLayout = previewLayout;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectCheckPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProjectCheckPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false still lets the inflater derive the root's layout
    // params from it; attaching happens only in the branch below.
    View root = inflater.inflate(R.layout.project_check_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectCheckPreviewBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its field name.
    String missingId;
    missingId: {
      // Declared as TextView, so any TextView subclass found under this ID is accepted.
      TextView previewEditText = rootView.findViewById(R.id.preview_edit_text);
      if (previewEditText == null) {
        missingId = "previewEditText";
        break missingId;
      }

      ImageView previewImage = rootView.findViewById(R.id.preview_image);
      if (previewImage == null) {
        missingId = "previewImage";
        break missingId;
      }

      // findViewById tests rootView itself before its descendants, so if the root carries
      // preview_layout this field refers to the same object as rootView.
      ConstraintLayout previewLayout = rootView.findViewById(R.id.preview_layout);
      if (previewLayout == null) {
        missingId = "previewLayout";
        break missingId;
      }

      return new ProjectCheckPreviewBinding((ConstraintLayout) rootView, previewEditText,
          previewImage, previewLayout);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
