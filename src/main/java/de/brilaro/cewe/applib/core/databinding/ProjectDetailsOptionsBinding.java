/*
 * Wraps the project_details_options layout, a LinearLayout root with an options container, a
 * separator, two text lines, a third-line container and a texts container, and exposes all of them
 * as final fields. inflate produces the tree, and bind resolves the six children in a fixed order
 * before casting the root. The caller therefore gets either a fully populated binding or a
 * NullPointerException naming the first absent view.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

/**
 * A view binding for project_details_options.xml
 */
public final class ProjectDetailsOptionsBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A container found by ID; this class only holds the reference and adds no children to it.
   */
  @NonNull
  public final LinearLayout optionsLayout;

  @NonNull
  public final View separator;

  @NonNull
  public final TextView textLine1;

  @NonNull
  public final TextView textLine2;

  @NonNull
  public final LinearLayout textLine3Layout;

  @NonNull
  public final LinearLayout texts;

  private ProjectDetailsOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout optionsLayout, @NonNull View separator,
      @NonNull TextView textLine1, @NonNull TextView textLine2,
      @NonNull LinearLayout textLine3Layout, @NonNull LinearLayout texts) {
    this.rootView = rootView;
    this.optionsLayout = optionsLayout;
    this.separator = separator;
    this.textLine1 = textLine1;
    this.textLine2 = textLine2;
    this.textLine3Layout = textLine3Layout;
    this.texts = texts;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectDetailsOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProjectDetailsOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Because this passes false and attaches manually below, a true attachToParent requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.project_details_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectDetailsOptionsBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its field name.
    String missingId;
    missingId: {
      LinearLayout optionsLayout = rootView.findViewById(R.id.options_layout);
      if (optionsLayout == null) {
        missingId = "optionsLayout";
        break missingId;
      }

      // If several descendants carry the separator ID, findViewById returns the first one met in
      // its depth-first search, and that is the one bound here.
      View separator = rootView.findViewById(R.id.separator);
      if (separator == null) {
        missingId = "separator";
        break missingId;
      }

      TextView textLine1 = rootView.findViewById(R.id.text_line1);
      if (textLine1 == null) {
        missingId = "textLine1";
        break missingId;
      }

      TextView textLine2 = rootView.findViewById(R.id.text_line2);
      if (textLine2 == null) {
        missingId = "textLine2";
        break missingId;
      }

      LinearLayout textLine3Layout = rootView.findViewById(R.id.text_line3_layout);
      if (textLine3Layout == null) {
        missingId = "textLine3Layout";
        break missingId;
      }

      // Checked last, so a layout missing both text_line2 and texts reports only textLine2.
      LinearLayout texts = rootView.findViewById(R.id.texts);
      if (texts == null) {
        missingId = "texts";
        break missingId;
      }

      // Reached only once all six lookups succeed; the root cast throws ClassCastException if the
      // layout's root is not a LinearLayout.
      return new ProjectDetailsOptionsBinding((LinearLayout) rootView, optionsLayout, separator,
          textLine1, textLine2, textLine3Layout, texts);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
