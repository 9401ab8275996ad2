/*
 * Wraps the project_details_preview layout, a RelativeLayout root with one FrameLayout child, and
 * exposes that frame as a final field; inflate builds the tree, and bind either returns the holder
 * or throws when the frame is absent.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

/**
 * A view binding for project_details_preview.xml
 */
public final class ProjectDetailsPreviewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout imageFrame;

  private ProjectDetailsPreviewBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout imageFrame) {
    this.rootView = rootView;
    this.imageFrame = imageFrame;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectDetailsPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProjectDetailsPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is done by the explicit addView below, so attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.project_details_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectDetailsPreviewBinding bind(@NonNull View rootView) {
    String missingId;
    // Uses the same break-to-throw pattern as the multi-view bindings even with one lookup: a
    // missing image_frame leaves the block with missingId set to imageFrame.
    missingId: {
      FrameLayout imageFrame = rootView.findViewById(R.id.image_frame);
      if (imageFrame == null) {
        missingId = "imageFrame";
        break missingId;
      }
      return new ProjectDetailsPreviewBinding((RelativeLayout) rootView, imageFrame);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
