/*
 * Wraps one selection item: a ConstraintLayout root holding a checkbox, a description text, a
 * preview image and a price text. The inflate overloads create the view tree and hand it to bind.
 * bind finds each child by ID, checks it for null in declaration order, and builds an instance
 * whose public final fields stay bound to those exact view objects. A missing child ends the
 * lookup at once with a NullPointerException naming that child; a root of another type fails the
 * final cast.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

/** Binding to access the views from photobook_assist_refinement_selection.xml directly. */
public final class PhotobookAssistRefinementSelectionBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as AppCompatCheckBox, so the layout must declare a view of that type (or a subclass)
   * under this ID; otherwise the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final AppCompatCheckBox finishingSelectionCheckbox;

  @NonNull
  public final AppCompatTextView finishingSelectionDescription;

  @NonNull
  public final AppCompatImageView finishingSelectionPreview;

  @NonNull
  public final AppCompatTextView finishingSelectionPrice;

  private PhotobookAssistRefinementSelectionBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatCheckBox finishingSelectionCheckbox,
      @NonNull AppCompatTextView finishingSelectionDescription,
      @NonNull AppCompatImageView finishingSelectionPreview,
      @NonNull AppCompatTextView finishingSelectionPrice) {
    this.rootView = rootView;
    this.finishingSelectionCheckbox = finishingSelectionCheckbox;
    this.finishingSelectionDescription = finishingSelectionDescription;
    this.finishingSelectionPreview = finishingSelectionPreview;
    this.finishingSelectionPrice = finishingSelectionPrice;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotobookAssistRefinementSelectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating without a parent; the caller is responsible for adding getRoot() to
    // a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotobookAssistRefinementSelectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent only for layout params; attaching is done separately below, which
    // fails on a null parent if attachToParent is true.
    View root = inflater.inflate(R.layout.photobook_assist_refinement_selection, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotobookAssistRefinementSelectionBinding bind(@NonNull View rootView) {
    // Holds the name of the first required view that is missing.
    String id;
    // Checks run checkbox, description, preview, price. Each failure stores the field name and
    // jumps past the return, so the code after the block runs only when a view is missing.
    missingId: {
      AppCompatCheckBox finishingSelectionCheckbox = rootView.findViewById(R.id.finishing_selection_checkbox);
      if (finishingSelectionCheckbox == null) {
        id = "finishingSelectionCheckbox";
        break missingId;
      }

      AppCompatTextView finishingSelectionDescription = rootView.findViewById(R.id.finishing_selection_description);
      if (finishingSelectionDescription == null) {
        id = "finishingSelectionDescription";
        break missingId;
      }

      AppCompatImageView finishingSelectionPreview = rootView.findViewById(R.id.finishing_selection_preview);
      if (finishingSelectionPreview == null) {
        id = "finishingSelectionPreview";
        break missingId;
      }

      AppCompatTextView finishingSelectionPrice = rootView.findViewById(R.id.finishing_selection_price);
      if (finishingSelectionPrice == null) {
        id = "finishingSelectionPrice";
        break missingId;
      }

      // Reached only when all four lookups succeeded; the root must be a ConstraintLayout or the
      // cast throws ClassCastException.
      return new PhotobookAssistRefinementSelectionBinding((ConstraintLayout) rootView,
          finishingSelectionCheckbox, finishingSelectionDescription, finishingSelectionPreview,
          finishingSelectionPrice);
    }
    // Only reachable through a break, so id is always assigned here. With only the price view
    // absent, the message reads "Missing required view with ID: finishingSelectionPrice".
    throw new NullPointerException("Missing required view with ID: ".concat(id));
  }
}
