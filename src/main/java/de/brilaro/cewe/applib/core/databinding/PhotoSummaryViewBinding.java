/*
 * Gives typed access to a summary row: a LinearLayoutCompat root holding an edit-button image, a
 * preview image, a text view typed as plain View, and a title text view. Instances come only from
 * inflate or bind, since the constructor is private. bind resolves the four children by ID in a
 * fixed order, stops at the first missing one with a NullPointerException, and otherwise fills the
 * final fields once.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

/** Binding to access the views from photo_summary_view.xml directly. */
public final class PhotoSummaryViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  @NonNull
  public final AppCompatImageView photoSummaryEditbutton;

  @NonNull
  public final AppCompatImageView photoSummaryPreview;

  /**
   * Declared only as View, so anything beyond base View methods needs a cast by the caller.
   */
  @NonNull
  public final View photoSummaryText;

  @NonNull
  public final AppCompatTextView photoSummaryTitle;

  private PhotoSummaryViewBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull AppCompatImageView photoSummaryEditbutton,
      @NonNull AppCompatImageView photoSummaryPreview, @NonNull View photoSummaryText,
      @NonNull AppCompatTextView photoSummaryTitle) {
    this.rootView = rootView;
    this.photoSummaryEditbutton = photoSummaryEditbutton;
    this.photoSummaryPreview = photoSummaryPreview;
    this.photoSummaryText = photoSummaryText;
    this.photoSummaryTitle = photoSummaryTitle;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoSummaryViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the returned root has no parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoSummaryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params; the explicit false defers attaching to the
    // check below, which calls addView on parent and so needs it non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.photo_summary_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoSummaryViewBinding bind(@NonNull View rootView) {
    // Holds the name of the first required view that is missing.
    String id;
    // Lookups run in the order edit button, preview, text, title. If both the preview and the
    // title are absent, only "photoSummaryPreview" is reported, because the block exits at the
    // first gap.
    missingId: {
      AppCompatImageView photoSummaryEditbutton = rootView.findViewById(R.id.photo_summary_editbutton);
      if (photoSummaryEditbutton == null) {
        id = "photoSummaryEditbutton";
        break missingId;
      }

      AppCompatImageView photoSummaryPreview = rootView.findViewById(R.id.photo_summary_preview);
      if (photoSummaryPreview == null) {
        id = "photoSummaryPreview";
        break missingId;
      }

      View photoSummaryText = rootView.findViewById(R.id.photo_summary_text);
      if (photoSummaryText == null) {
        id = "photoSummaryText";
        break missingId;
      }

      AppCompatTextView photoSummaryTitle = rootView.findViewById(R.id.photo_summary_title);
      if (photoSummaryTitle == null) {
        id = "photoSummaryTitle";
        break missingId;
      }

      // All four children were found, so every field is non-null; the cast requires the root to be
      // a LinearLayoutCompat and otherwise throws ClassCastException.
      return new PhotoSummaryViewBinding((LinearLayoutCompat) rootView, photoSummaryEditbutton,
          photoSummaryPreview, photoSummaryText, photoSummaryTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(id));
  }
}
