/*
 * Wraps the project_editor_grendel layout, a ConstraintLayout root that holds an EditorBottombar,
 * a TextureViewPPM, two RotationView instances, a CustomSeekBarWithMarker, a ViewNumberInACircle
 * and several image and text views, and exposes each as a final field. inflate builds the tree and
 * passes it to bind, which resolves fourteen children by ID in a fixed order. Thirteen of them are
 * required, and a missing one aborts binding with a NullPointerException naming the first absent
 * view. caseEditorRotatedBar may be null, so callers can use every field except that one without a
 * null check.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor_new.CustomSeekBarWithMarker;
import de.brilaro.cewe.applib.core.ui.task.editor_new.ViewNumberInACircle;
import de.brilaro.cewe.applib.core.ui.views.RotationView;
import de.brilaro.cewe.applib.core.ui.views.editor.EditorBottombar;
import de.brilaro.cewe.grendelppm.TextureViewPPM;

/**
 * A view binding for project_editor_grendel.xml
 */
public final class ProjectEditorGrendelBinding {
  /**
   * Typed ConstraintLayout because bind casts the root after all lookups; getRoot returns it as
   * is.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditorBottombar caseEditorBottomBar;

  @NonNull
  public final ImageView caseEditorDpiWarning;

  @NonNull
  public final View caseEditorOverlayHelper;

  @NonNull
  public final AppCompatTextView caseEditorOverlayWarning;

  @NonNull
  public final ImageView caseEditorPageNext;

  @NonNull
  public final ImageView caseEditorPagePrev;

  /**
   * Custom view types such as this one are matched by class at the typed assignment in bind, so a
   * view with this ID but another class throws ClassCastException.
   */
  @NonNull
  public final TextureViewPPM caseEditorRenderView;

  /**
   * Same RotationView type as caseEditorRotatedBar but required: its absence aborts binding,
   * whereas the other may be null.
   */
  @NonNull
  public final RotationView caseEditorRenderViewRotator;

  @NonNull
  public final AppCompatImageView caseEditorResetRotation;

  @NonNull
  public final AppCompatImageView caseEditorRotate90;

  /**
   * The only nullable field: code using it must check for null, since bind stores whatever the
   * lookup returns, including null.
   */
  @Nullable
  public final RotationView caseEditorRotatedBar;

  @NonNull
  public final CustomSeekBarWithMarker caseEditorSeekbar;

  @NonNull
  public final AppCompatTextView caseEditorTextPageinfo;

  @NonNull
  public final ViewNumberInACircle caseEditorTextRotation;

  /**
   * Private: instances come only from bind, which guarantees the thirteen non-null arguments; the
   * rotated bar argument is passed through unchecked.
   */
  private ProjectEditorGrendelBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditorBottombar caseEditorBottomBar, @NonNull ImageView caseEditorDpiWarning,
      @NonNull View caseEditorOverlayHelper,
      @NonNull AppCompatTextView caseEditorOverlayWarning,
      @NonNull ImageView caseEditorPageNext, @NonNull ImageView caseEditorPagePrev,
      @NonNull TextureViewPPM caseEditorRenderView,
      @NonNull RotationView caseEditorRenderViewRotator,
      @NonNull AppCompatImageView caseEditorResetRotation,
      @NonNull AppCompatImageView caseEditorRotate90,
      @Nullable RotationView caseEditorRotatedBar,
      @NonNull CustomSeekBarWithMarker caseEditorSeekbar,
      @NonNull AppCompatTextView caseEditorTextPageinfo,
      @NonNull ViewNumberInACircle caseEditorTextRotation) {
    this.rootView = rootView;
    this.caseEditorBottomBar = caseEditorBottomBar;
    this.caseEditorDpiWarning = caseEditorDpiWarning;
    this.caseEditorOverlayHelper = caseEditorOverlayHelper;
    this.caseEditorOverlayWarning = caseEditorOverlayWarning;
    this.caseEditorPageNext = caseEditorPageNext;
    this.caseEditorPagePrev = caseEditorPagePrev;
    this.caseEditorRenderView = caseEditorRenderView;
    this.caseEditorRenderViewRotator = caseEditorRenderViewRotator;
    this.caseEditorResetRotation = caseEditorResetRotation;
    this.caseEditorRotate90 = caseEditorRotate90;
    this.caseEditorRotatedBar = caseEditorRotatedBar;
    this.caseEditorSeekbar = caseEditorSeekbar;
    this.caseEditorTextPageinfo = caseEditorTextPageinfo;
    this.caseEditorTextRotation = caseEditorTextRotation;
  }

  /**
   * Returns the same ConstraintLayout passed to the constructor; the binding holds no other state
   * besides the view fields.
   */
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectEditorGrendelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProjectEditorGrendelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, while parent still supplies layout params;
    // the addView below attaches only when requested and requires parent to be non-null.
    View root = inflater.inflate(R.layout.project_editor_grendel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectEditorGrendelBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its field name.
    String missingId;
    missingId: {
      // Lookups run in declaration order, so the first missing ID in this sequence is the one
      // reported, even if later ones are also absent.
      EditorBottombar caseEditorBottomBar = rootView.findViewById(R.id.case_editor_bottom_bar);
      if (caseEditorBottomBar == null) {
        missingId = "caseEditorBottomBar";
        break missingId;
      }

      ImageView caseEditorDpiWarning = rootView.findViewById(R.id.case_editor_dpi_warning);
      if (caseEditorDpiWarning == null) {
        missingId = "caseEditorDpiWarning";
        break missingId;
      }

      View caseEditorOverlayHelper = rootView.findViewById(R.id.case_editor_overlay_helper);
      if (caseEditorOverlayHelper == null) {
        missingId = "caseEditorOverlayHelper";
        break missingId;
      }

      AppCompatTextView caseEditorOverlayWarning = rootView.findViewById(R.id.case_editor_overlay_warning);
      if (caseEditorOverlayWarning == null) {
        missingId = "caseEditorOverlayWarning";
        break missingId;
      }

      ImageView caseEditorPageNext = rootView.findViewById(R.id.case_editor_page_next);
      if (caseEditorPageNext == null) {
        missingId = "caseEditorPageNext";
        break missingId;
      }

      ImageView caseEditorPagePrev = rootView.findViewById(R.id.case_editor_page_prev);
      if (caseEditorPagePrev == null) {
        missingId = "caseEditorPagePrev";
        break missingId;
      }

      // A TextureViewPPM is required; without it the exception message ends in
      // caseEditorRenderView.
      TextureViewPPM caseEditorRenderView = rootView.findViewById(R.id.case_editor_render_view);
      if (caseEditorRenderView == null) {
        missingId = "caseEditorRenderView";
        break missingId;
      }

      RotationView caseEditorRenderViewRotator = rootView.findViewById(R.id.case_editor_render_view_rotator);
      if (caseEditorRenderViewRotator == null) {
        missingId = "caseEditorRenderViewRotator";
        break missingId;
      }

      AppCompatImageView caseEditorResetRotation = rootView.findViewById(R.id.case_editor_reset_rotation);
      if (caseEditorResetRotation == null) {
        missingId = "caseEditorResetRotation";
        break missingId;
      }

      AppCompatImageView caseEditorRotate90 = rootView.findViewById(R.id.case_editor_rotate_90);
      if (caseEditorRotate90 == null) {
        missingId = "caseEditorRotate90";
        break missingId;
      }

      // Optional: not present in every layout variant.
      RotationView caseEditorRotatedBar = rootView.findViewById(R.id.case_editor_rotated_bar);

      // Lookups resume after the optional bar; a null result above does not break the block, so
      // the remaining required views are still checked.
      CustomSeekBarWithMarker caseEditorSeekbar = rootView.findViewById(R.id.case_editor_seekbar);
      if (caseEditorSeekbar == null) {
        missingId = "caseEditorSeekbar";
        break missingId;
      }

      AppCompatTextView caseEditorTextPageinfo = rootView.findViewById(R.id.case_editor_text_pageinfo);
      if (caseEditorTextPageinfo == null) {
        missingId = "caseEditorTextPageinfo";
        break missingId;
      }

      ViewNumberInACircle caseEditorTextRotation = rootView.findViewById(R.id.case_editor_text_rotation);
      if (caseEditorTextRotation == null) {
        missingId = "caseEditorTextRotation";
        break missingId;
      }

      // Example: with every required view present but no case_editor_rotated_bar in the layout,
      // this still returns a binding whose caseEditorRotatedBar is null.
      return new ProjectEditorGrendelBinding((ConstraintLayout) rootView, caseEditorBottomBar,
          caseEditorDpiWarning, caseEditorOverlayHelper, caseEditorOverlayWarning,
          caseEditorPageNext, caseEditorPagePrev, caseEditorRenderView,
          caseEditorRenderViewRotator, caseEditorResetRotation, caseEditorRotate90,
          caseEditorRotatedBar, caseEditorSeekbar, caseEditorTextPageinfo,
          caseEditorTextRotation);
    }
    // Only a break reaches this throw, so missingId is always assigned; it holds a field name such
    // as caseEditorSeekbar, not the XML ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
