/*
 * Wraps the views of the project_editor_grendel_left_hand layout so callers reach each one through
 * a typed final field instead of calling findViewById themselves. Callers either inflate the
 * layout through one of the two inflate methods, which both end in bind, or hand an already
 * inflated root straight to bind. bind resolves fourteen child ids in a fixed order and passes
 * them, with the root, to the private constructor, so a binding exists only once every view has
 * been found. The object keeps no other state and never searches the hierarchy again, so its
 * fields keep pointing at the views found at bind time.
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
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.task.editor_new.CustomSeekBarWithMarker;
import de.brilaro.cewe.applib.core.ui.task.editor_new.ViewNumberInACircle;
import de.brilaro.cewe.applib.core.ui.views.RotationView;
import de.brilaro.cewe.applib.core.ui.views.editor.EditorBottombar;
import de.brilaro.cewe.grendelppm.TextureViewPPM;

/**
 * Instances come only from bind, because the constructor is private.
 */
public final class ProjectEditorGrendelLeftHandBinding implements ViewBinding {
  /**
   * Root of the layout and the value returned by getRoot; it is the same object passed to bind,
   * cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditorBottombar caseEditorBottomBar;

  @NonNull
  public final ImageView caseEditorDpiWarning;

  /**
   * Held as a plain View, so callers need a cast to use anything beyond View methods on it.
   */
  @NonNull
  public final View caseEditorOverlayHelper;

  @NonNull
  public final AppCompatTextView caseEditorOverlayWarning;

  @NonNull
  public final ImageView caseEditorPageNext;

  @NonNull
  public final ImageView caseEditorPagePrev;

  @NonNull
  public final TextureViewPPM caseEditorRenderView;

  @NonNull
  public final RotationView caseEditorRenderViewRotator;

  @NonNull
  public final AppCompatImageView caseEditorResetRotation;

  @NonNull
  public final AppCompatImageView caseEditorRotate90;

  @NonNull
  public final RotationView caseEditorRotatedBar;

  @NonNull
  public final CustomSeekBarWithMarker caseEditorSeekbar;

  @NonNull
  public final AppCompatTextView caseEditorTextPageinfo;

  @NonNull
  public final ViewNumberInACircle caseEditorTextRotation;

  /**
   * Stores each reference as given, with no checks; bind is the only caller and has already
   * stopped on any null lookup.
   */
  private ProjectEditorGrendelLeftHandBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditorBottombar caseEditorBottomBar, @NonNull ImageView caseEditorDpiWarning,
      @NonNull View caseEditorOverlayHelper, @NonNull AppCompatTextView caseEditorOverlayWarning,
      @NonNull ImageView caseEditorPageNext, @NonNull ImageView caseEditorPagePrev,
      @NonNull TextureViewPPM caseEditorRenderView,
      @NonNull RotationView caseEditorRenderViewRotator,
      @NonNull AppCompatImageView caseEditorResetRotation,
      @NonNull AppCompatImageView caseEditorRotate90, @NonNull RotationView caseEditorRotatedBar,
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

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the layout's root gets no layout parameters from a container and
   * is not attached anywhere; the caller must add getRoot to a container for it to be shown.
   */
  @NonNull
  public static ProjectEditorGrendelLeftHandBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed to inflate only so the root receives layout parameters that fit that
   * container. Attaching is done separately with addView, so inflate returns the layout's own root
   * rather than the parent, and bind needs that root. A non-null parent is required whenever
   * attachToParent is true, because addView is called on it.
   */
  @NonNull
  public static ProjectEditorGrendelLeftHandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.project_editor_grendel_left_hand, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws ClassCastException if rootView is not a ConstraintLayout. Throws NullPointerException
   * naming the first field whose id has no match under rootView.
   */
  @NonNull
  public static ProjectEditorGrendelLeftHandBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    String missingName;
    // Any lookup that returns null leaves this labelled block early and skips the rest. For
    // example, if case_editor_page_next is absent, the five earlier lookups succeed, missingName
    // is caseEditorPageNext, and the block exits before the render view is searched for.
    missingId: {
      missingName = "caseEditorBottomBar";
      // findViewById searches rootView and all of its descendants. The result is checked against
      // the declared type on assignment, so a view of another class under this id fails with
      // ClassCastException rather than being reported as missing.
      EditorBottombar caseEditorBottomBar = rootView.findViewById(R.id.case_editor_bottom_bar);
      if (caseEditorBottomBar == null) {
        break missingId;
      }

      missingName = "caseEditorDpiWarning";
      ImageView caseEditorDpiWarning = rootView.findViewById(R.id.case_editor_dpi_warning);
      if (caseEditorDpiWarning == null) {
        break missingId;
      }

      missingName = "caseEditorOverlayHelper";
      View caseEditorOverlayHelper = rootView.findViewById(R.id.case_editor_overlay_helper);
      if (caseEditorOverlayHelper == null) {
        break missingId;
      }

      missingName = "caseEditorOverlayWarning";
      AppCompatTextView caseEditorOverlayWarning = rootView.findViewById(R.id.case_editor_overlay_warning);
      if (caseEditorOverlayWarning == null) {
        break missingId;
      }

      missingName = "caseEditorPageNext";
      ImageView caseEditorPageNext = rootView.findViewById(R.id.case_editor_page_next);
      if (caseEditorPageNext == null) {
        break missingId;
      }

      missingName = "caseEditorPagePrev";
      ImageView caseEditorPagePrev = rootView.findViewById(R.id.case_editor_page_prev);
      if (caseEditorPagePrev == null) {
        break missingId;
      }

      missingName = "caseEditorRenderView";
      TextureViewPPM caseEditorRenderView = rootView.findViewById(R.id.case_editor_render_view);
      if (caseEditorRenderView == null) {
        break missingId;
      }

      missingName = "caseEditorRenderViewRotator";
      RotationView caseEditorRenderViewRotator = rootView.findViewById(R.id.case_editor_render_view_rotator);
      if (caseEditorRenderViewRotator == null) {
        break missingId;
      }

      missingName = "caseEditorResetRotation";
      AppCompatImageView caseEditorResetRotation = rootView.findViewById(R.id.case_editor_reset_rotation);
      if (caseEditorResetRotation == null) {
        break missingId;
      }

      missingName = "caseEditorRotate90";
      AppCompatImageView caseEditorRotate90 = rootView.findViewById(R.id.case_editor_rotate_90);
      if (caseEditorRotate90 == null) {
        break missingId;
      }

      missingName = "caseEditorRotatedBar";
      RotationView caseEditorRotatedBar = rootView.findViewById(R.id.case_editor_rotated_bar);
      if (caseEditorRotatedBar == null) {
        break missingId;
      }

      missingName = "caseEditorSeekbar";
      CustomSeekBarWithMarker caseEditorSeekbar = rootView.findViewById(R.id.case_editor_seekbar);
      if (caseEditorSeekbar == null) {
        break missingId;
      }

      missingName = "caseEditorTextPageinfo";
      AppCompatTextView caseEditorTextPageinfo = rootView.findViewById(R.id.case_editor_text_pageinfo);
      if (caseEditorTextPageinfo == null) {
        break missingId;
      }

      missingName = "caseEditorTextRotation";
      ViewNumberInACircle caseEditorTextRotation = rootView.findViewById(R.id.case_editor_text_rotation);
      if (caseEditorTextRotation == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned non-null; the root is cast here, after its
      // children have been found.
      return new ProjectEditorGrendelLeftHandBinding((ConstraintLayout) rootView,
          caseEditorBottomBar, caseEditorDpiWarning, caseEditorOverlayHelper,
          caseEditorOverlayWarning, caseEditorPageNext, caseEditorPagePrev, caseEditorRenderView,
          caseEditorRenderViewRotator, caseEditorResetRotation, caseEditorRotate90,
          caseEditorRotatedBar, caseEditorSeekbar, caseEditorTextPageinfo, caseEditorTextRotation);
    }
    // Reached only through a break, so missingName always holds the field whose lookup failed,
    // giving a message such as Missing required view with ID: caseEditorSeekbar.
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
