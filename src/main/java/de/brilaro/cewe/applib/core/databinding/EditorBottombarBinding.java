/*
 * Binds the editor bottom bar, a ConstraintLayout root containing an inner bar layout, five
 * ImageButtonWithText buttons (cancel, done, rotate, show/hide overlay, swap) and five Guideline
 * views. inflate loads R.layout.editor_bottombar and calls bind, which resolves the children in
 * field order. Nine children are required: the inner bar, the five buttons, and the first, second
 * and third guidelines. The start and end guidelines are looked up but may be null, so their
 * fields are marked @Nullable and code that reads them must check for null.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.editor.ImageButtonWithText;

public final class EditorBottombarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This is a separate ConstraintLayout from rootView; the outer root and this inner bar are two
   * different views.
   */
  @NonNull
  public final ConstraintLayout caseEditorBottomBar;

  @NonNull
  public final ImageButtonWithText caseEditorButtonCancel;

  @NonNull
  public final ImageButtonWithText caseEditorButtonDone;

  @NonNull
  public final ImageButtonWithText caseEditorButtonRotate;

  @NonNull
  public final ImageButtonWithText caseEditorButtonShowhideOverlay;

  @NonNull
  public final ImageButtonWithText caseEditorButtonSwap;

  /**
   * This field is null after bind if the inflated tree has no case_editor_guide_end view, and no
   * exception is raised for it.
   */
  @Nullable
  public final Guideline caseEditorGuideEnd;

  @NonNull
  public final Guideline caseEditorGuideFirst;

  @NonNull
  public final Guideline caseEditorGuideSecond;

  /**
   * Follows the same rule as caseEditorGuideEnd: it is null when case_editor_guide_start is
   * absent.
   */
  @Nullable
  public final Guideline caseEditorGuideStart;

  @NonNull
  public final Guideline caseEditorGuideThird;

  private EditorBottombarBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout caseEditorBottomBar,
      @NonNull ImageButtonWithText caseEditorButtonCancel,
      @NonNull ImageButtonWithText caseEditorButtonDone,
      @NonNull ImageButtonWithText caseEditorButtonRotate,
      @NonNull ImageButtonWithText caseEditorButtonShowhideOverlay,
      @NonNull ImageButtonWithText caseEditorButtonSwap, @Nullable Guideline caseEditorGuideEnd,
      @NonNull Guideline caseEditorGuideFirst, @NonNull Guideline caseEditorGuideSecond,
      @Nullable Guideline caseEditorGuideStart, @NonNull Guideline caseEditorGuideThird) {
    this.rootView = rootView;
    this.caseEditorBottomBar = caseEditorBottomBar;
    this.caseEditorButtonCancel = caseEditorButtonCancel;
    this.caseEditorButtonDone = caseEditorButtonDone;
    this.caseEditorButtonRotate = caseEditorButtonRotate;
    this.caseEditorButtonShowhideOverlay = caseEditorButtonShowhideOverlay;
    this.caseEditorButtonSwap = caseEditorButtonSwap;
    this.caseEditorGuideEnd = caseEditorGuideEnd;
    this.caseEditorGuideFirst = caseEditorGuideFirst;
    this.caseEditorGuideSecond = caseEditorGuideSecond;
    this.caseEditorGuideStart = caseEditorGuideStart;
    this.caseEditorGuideThird = caseEditorGuideThird;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditorBottombarBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, so nothing is added to any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditorBottombarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false ensures the returned view is the layout root that bind casts, not the parent.
    View root = inflater.inflate(R.layout.editor_bottombar, parent, false);
    if (attachToParent) {
      // Needs a non-null parent when attachToParent is true, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditorBottombarBinding bind(@NonNull View rootView) {
    // Looks up each child view; the end and start guidelines are optional, the first missing
    // required view is named in the exception.
    String missingId;
    missingId: {
      missingId = "caseEditorBottomBar";
      ConstraintLayout caseEditorBottomBar = rootView.findViewById(R.id.case_editor_bottom_bar);
      if (caseEditorBottomBar == null) {
        break missingId;
      }

      missingId = "caseEditorButtonCancel";
      ImageButtonWithText caseEditorButtonCancel = rootView.findViewById(R.id.case_editor_button_cancel);
      if (caseEditorButtonCancel == null) {
        break missingId;
      }

      missingId = "caseEditorButtonDone";
      ImageButtonWithText caseEditorButtonDone = rootView.findViewById(R.id.case_editor_button_done);
      if (caseEditorButtonDone == null) {
        break missingId;
      }

      missingId = "caseEditorButtonRotate";
      ImageButtonWithText caseEditorButtonRotate = rootView.findViewById(R.id.case_editor_button_rotate);
      if (caseEditorButtonRotate == null) {
        break missingId;
      }

      missingId = "caseEditorButtonShowhideOverlay";
      ImageButtonWithText caseEditorButtonShowhideOverlay = rootView.findViewById(R.id.case_editor_button_showhide_overlay);
      if (caseEditorButtonShowhideOverlay == null) {
        break missingId;
      }

      missingId = "caseEditorButtonSwap";
      ImageButtonWithText caseEditorButtonSwap = rootView.findViewById(R.id.case_editor_button_swap);
      if (caseEditorButtonSwap == null) {
        break missingId;
      }

      // There is no null check here, so a missing end guideline just leaves the field null and
      // bind continues. missingId is set again before the next possible break, so the exception
      // never names this guideline.
      Guideline caseEditorGuideEnd = rootView.findViewById(R.id.case_editor_guide_end);

      missingId = "caseEditorGuideFirst";
      Guideline caseEditorGuideFirst = rootView.findViewById(R.id.case_editor_guide_first);
      if (caseEditorGuideFirst == null) {
        break missingId;
      }

      missingId = "caseEditorGuideSecond";
      Guideline caseEditorGuideSecond = rootView.findViewById(R.id.case_editor_guide_second);
      if (caseEditorGuideSecond == null) {
        break missingId;
      }

      // This guideline is optional too: a null result does not stop bind, and it never appears in
      // the exception message.
      Guideline caseEditorGuideStart = rootView.findViewById(R.id.case_editor_guide_start);

      missingId = "caseEditorGuideThird";
      Guideline caseEditorGuideThird = rootView.findViewById(R.id.case_editor_guide_third);
      if (caseEditorGuideThird == null) {
        break missingId;
      }

      // Reached once all nine required views are found. For example, a tree lacking only the start
      // and end guidelines still yields a binding with those two fields null. The root cast
      // requires a ConstraintLayout.
      return new EditorBottombarBinding((ConstraintLayout) rootView, caseEditorBottomBar,
          caseEditorButtonCancel, caseEditorButtonDone, caseEditorButtonRotate,
          caseEditorButtonShowhideOverlay, caseEditorButtonSwap, caseEditorGuideEnd,
          caseEditorGuideFirst, caseEditorGuideSecond, caseEditorGuideStart, caseEditorGuideThird);
    }
    // missingId names the first required lookup that returned null; the optional guidelines never
    // set it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
