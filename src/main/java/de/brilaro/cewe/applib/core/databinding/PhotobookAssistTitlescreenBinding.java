/*
 * Binds a screen with a ConstraintLayout root and eleven required children: shade containers and
 * plain Views, a custom bottom bar, an emoji-capable text input, a nested layout, a LinearLayout,
 * a ScrollView and a hint text. The inflate overloads produce the view tree and pass it to bind.
 * bind resolves all eleven children by ID in a fixed sequence, aborts at the first absent one with
 * a NullPointerException naming it, and otherwise passes every reference to the private
 * constructor. The resulting fields are final, so the binding stays tied to that one inflated
 * tree.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.emoji.widget.EmojiAppCompatEditText;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewRaisedButtonBottomBar;

/** Binding to access the views from photobook_assist_titlescreen.xml directly. */
public final class PhotobookAssistTitlescreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Unlike the three other shade entries below, which are plain Views, this one is a
   * ConstraintLayout, so it can be used as a container.
   */
  @NonNull
  public final ConstraintLayout pbAssistTitleBookShadeFull;

  @NonNull
  public final View pbAssistTitleBookShadeGap;

  @NonNull
  public final View pbAssistTitleBookShadeMain;

  @NonNull
  public final View pbAssistTitleBookShadeSide;

  /**
   * A project view class from the raisedbuttonbottombar package; the layout must declare that
   * exact type (or a subclass) under this ID.
   */
  @NonNull
  public final ViewRaisedButtonBottomBar pbAssistTitleBottombar;

  @NonNull
  public final View pbAssistTitleDivider;

  /**
   * Typed as EmojiAppCompatEditText from the androidx emoji library, so the layout's view under
   * this ID must be of that class.
   */
  @NonNull
  public final EmojiAppCompatEditText pbAssistTitleInput;

  @NonNull
  public final ConstraintLayout pbAssistTitleLayout;

  /**
   * A LinearLayout, so callers can add child views to it at runtime.
   */
  @NonNull
  public final LinearLayout pbAssistTitleRefinementSelection;

  /**
   * Held as a ScrollView, so callers can scroll it directly through this field.
   */
  @NonNull
  public final ScrollView pbAssistTitleScroll;

  @NonNull
  public final AppCompatTextView pbAssistTitleTapHint;

  /**
   * Private so that instances are created only through bind, after every child has passed its null
   * check.
   */
  private PhotobookAssistTitlescreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout pbAssistTitleBookShadeFull,
      @NonNull View pbAssistTitleBookShadeGap, @NonNull View pbAssistTitleBookShadeMain,
      @NonNull View pbAssistTitleBookShadeSide,
      @NonNull ViewRaisedButtonBottomBar pbAssistTitleBottombar,
      @NonNull View pbAssistTitleDivider, @NonNull EmojiAppCompatEditText pbAssistTitleInput,
      @NonNull ConstraintLayout pbAssistTitleLayout,
      @NonNull LinearLayout pbAssistTitleRefinementSelection,
      @NonNull ScrollView pbAssistTitleScroll,
      @NonNull AppCompatTextView pbAssistTitleTapHint) {
    this.rootView = rootView;
    this.pbAssistTitleBookShadeFull = pbAssistTitleBookShadeFull;
    this.pbAssistTitleBookShadeGap = pbAssistTitleBookShadeGap;
    this.pbAssistTitleBookShadeMain = pbAssistTitleBookShadeMain;
    this.pbAssistTitleBookShadeSide = pbAssistTitleBookShadeSide;
    this.pbAssistTitleBottombar = pbAssistTitleBottombar;
    this.pbAssistTitleDivider = pbAssistTitleDivider;
    this.pbAssistTitleInput = pbAssistTitleInput;
    this.pbAssistTitleLayout = pbAssistTitleLayout;
    this.pbAssistTitleRefinementSelection = pbAssistTitleRefinementSelection;
    this.pbAssistTitleScroll = pbAssistTitleScroll;
    this.pbAssistTitleTapHint = pbAssistTitleTapHint;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotobookAssistTitlescreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment; the caller places getRoot() into a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotobookAssistTitlescreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attachment follows below and requires parent to be
    // non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.photobook_assist_titlescreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotobookAssistTitlescreenBinding bind(@NonNull View rootView) {
    // Holds the name of the first required view that is missing.
    String id;
    // Lookups follow field order, from the full shade through to the tap hint. With eleven checks,
    // an incomplete layout always reports only the earliest missing name: if the gap and the
    // divider are both absent, the message names "pbAssistTitleBookShadeGap".
    missingId: {
      ConstraintLayout pbAssistTitleBookShadeFull = rootView.findViewById(R.id.pb_assist_title_book_shade_full);
      if (pbAssistTitleBookShadeFull == null) {
        id = "pbAssistTitleBookShadeFull";
        break missingId;
      }

      View pbAssistTitleBookShadeGap = rootView.findViewById(R.id.pb_assist_title_book_shade_gap);
      if (pbAssistTitleBookShadeGap == null) {
        id = "pbAssistTitleBookShadeGap";
        break missingId;
      }

      View pbAssistTitleBookShadeMain = rootView.findViewById(R.id.pb_assist_title_book_shade_main);
      if (pbAssistTitleBookShadeMain == null) {
        id = "pbAssistTitleBookShadeMain";
        break missingId;
      }

      View pbAssistTitleBookShadeSide = rootView.findViewById(R.id.pb_assist_title_book_shade_side);
      if (pbAssistTitleBookShadeSide == null) {
        id = "pbAssistTitleBookShadeSide";
        break missingId;
      }

      ViewRaisedButtonBottomBar pbAssistTitleBottombar = rootView.findViewById(R.id.pb_assist_title_bottombar);
      if (pbAssistTitleBottombar == null) {
        id = "pbAssistTitleBottombar";
        break missingId;
      }

      View pbAssistTitleDivider = rootView.findViewById(R.id.pb_assist_title_divider);
      if (pbAssistTitleDivider == null) {
        id = "pbAssistTitleDivider";
        break missingId;
      }

      // findViewById searches the whole subtree under rootView, so this input may sit at any
      // nesting depth, for example inside the scroll view.
      EmojiAppCompatEditText pbAssistTitleInput = rootView.findViewById(R.id.pb_assist_title_input);
      if (pbAssistTitleInput == null) {
        id = "pbAssistTitleInput";
        break missingId;
      }

      ConstraintLayout pbAssistTitleLayout = rootView.findViewById(R.id.pb_assist_title_layout);
      if (pbAssistTitleLayout == null) {
        id = "pbAssistTitleLayout";
        break missingId;
      }

      LinearLayout pbAssistTitleRefinementSelection = rootView.findViewById(R.id.pb_assist_title_refinement_selection);
      if (pbAssistTitleRefinementSelection == null) {
        id = "pbAssistTitleRefinementSelection";
        break missingId;
      }

      ScrollView pbAssistTitleScroll = rootView.findViewById(R.id.pb_assist_title_scroll);
      if (pbAssistTitleScroll == null) {
        id = "pbAssistTitleScroll";
        break missingId;
      }

      AppCompatTextView pbAssistTitleTapHint = rootView.findViewById(R.id.pb_assist_title_tap_hint);
      if (pbAssistTitleTapHint == null) {
        id = "pbAssistTitleTapHint";
        break missingId;
      }

      // Reached only when all eleven lookups returned non-null; the root must itself be a
      // ConstraintLayout or this cast throws ClassCastException.
      return new PhotobookAssistTitlescreenBinding((ConstraintLayout) rootView,
          pbAssistTitleBookShadeFull, pbAssistTitleBookShadeGap, pbAssistTitleBookShadeMain,
          pbAssistTitleBookShadeSide, pbAssistTitleBottombar, pbAssistTitleDivider,
          pbAssistTitleInput, pbAssistTitleLayout, pbAssistTitleRefinementSelection,
          pbAssistTitleScroll, pbAssistTitleTapHint);
    }
    // id is assigned on every path that reaches here, since each break sets it first.
    throw new NullPointerException("Missing required view with ID: ".concat(id));
  }
}
