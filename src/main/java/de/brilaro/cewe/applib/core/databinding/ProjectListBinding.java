/*
 * Binds the project_list layout. The inflate methods create the views and hand the root to bind,
 * which looks up six child views by id and stores them, together with the RelativeLayout root, in
 * final fields. A binding is created only once every child has been found; otherwise bind throws
 * an exception that names the missing field.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.LinedTextView;

/**
 * Built only through bind, since the constructor is private; the fields are set once and never
 * updated.
 */
public final class ProjectListBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout listFrame;

  @NonNull
  public final LinedTextView localProjects;

  @NonNull
  public final LinedTextView onlineProjects;

  @NonNull
  public final LinearLayout optionsFrame;

  @NonNull
  public final FrameLayout optionsRefFrame;

  /**
   * Plain View, so callers need a cast to use anything beyond View methods.
   */
  @NonNull
  public final View separator;

  private ProjectListBinding(@NonNull RelativeLayout rootView, @NonNull FrameLayout listFrame,
      @NonNull LinedTextView localProjects, @NonNull LinedTextView onlineProjects,
      @NonNull LinearLayout optionsFrame, @NonNull FrameLayout optionsRefFrame,
      @NonNull View separator) {
    this.rootView = rootView;
    this.listFrame = listFrame;
    this.localProjects = localProjects;
    this.onlineProjects = onlineProjects;
    this.optionsFrame = optionsFrame;
    this.optionsRefFrame = optionsRefFrame;
    this.separator = separator;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectListBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout parameters from a container and stays
    // detached until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  /**
   * The parent only supplies layout parameters during inflation. addView attaches the root
   * afterwards, so bind receives the layout's own root. parent must be non-null whenever
   * attachToParent is true.
   */
  @NonNull
  public static ProjectListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.project_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectListBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    String missingName;
    // Lookups run in field order, and the first null result breaks out with missingName set to
    // that field. For a layout lacking options_frame, the error names optionsFrame and the two
    // later ids are never searched for.
    missingId: {
      missingName = "listFrame";
      FrameLayout listFrame = rootView.findViewById(R.id.list_frame);
      if (listFrame == null) {
        break missingId;
      }

      missingName = "localProjects";
      LinedTextView localProjects = rootView.findViewById(R.id.local_projects);
      if (localProjects == null) {
        break missingId;
      }

      missingName = "onlineProjects";
      LinedTextView onlineProjects = rootView.findViewById(R.id.online_projects);
      if (onlineProjects == null) {
        break missingId;
      }

      missingName = "optionsFrame";
      LinearLayout optionsFrame = rootView.findViewById(R.id.options_frame);
      if (optionsFrame == null) {
        break missingId;
      }

      missingName = "optionsRefFrame";
      FrameLayout optionsRefFrame = rootView.findViewById(R.id.options_ref_frame);
      if (optionsRefFrame == null) {
        break missingId;
      }

      missingName = "separator";
      View separator = rootView.findViewById(R.id.separator);
      if (separator == null) {
        break missingId;
      }

      // The root is cast only after all six children have been found; a root of another type fails
      // here with ClassCastException.
      return new ProjectListBinding((RelativeLayout) rootView, listFrame, localProjects,
          onlineProjects, optionsFrame, optionsRefFrame, separator);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
