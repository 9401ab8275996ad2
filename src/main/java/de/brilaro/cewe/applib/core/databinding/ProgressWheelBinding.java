/*
 * Binds a layout whose root is a ProgressWheel and which also requires a ProgressWheel under the
 * ID progressBarTwo. The inflate overloads pass the inflated tree to bind. bind resolves that one
 * ID, throws a NullPointerException naming it if absent, and otherwise stores the root and the
 * found view in final fields.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.ProgressWheel;

/** Binding to access the views from progress_wheel.xml directly. */
public final class ProgressWheelBinding implements ViewBinding {
  @NonNull
  private final ProgressWheel rootView;

  /**
   * Found with findViewById, which also tests the root itself; if the root carries this ID, this
   * field and getRoot() refer to the same object.
   */
  @NonNull
  public final ProgressWheel progressBarTwo;

  private ProgressWheelBinding(@NonNull ProgressWheel rootView,
      @NonNull ProgressWheel progressBarTwo) {
    this.rootView = rootView;
    this.progressBarTwo = progressBarTwo;
  }

  @Override
  @NonNull
  public ProgressWheel getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressWheelBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no parent-derived layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressWheelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; the conditional addView below needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.progress_wheel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressWheelBinding bind(@NonNull View rootView) {
    // Holds the name of the first required view that is missing.
    String id;
    // A single lookup, so a missing view always produces "Missing required view with ID:
    // progressBarTwo".
    missingId: {
      ProgressWheel progressBarTwo = rootView.findViewById(R.id.progressBarTwo);
      if (progressBarTwo == null) {
        id = "progressBarTwo";
        break missingId;
      }

      // The root must also be a ProgressWheel, or this cast throws ClassCastException.
      return new ProgressWheelBinding((ProgressWheel) rootView, progressBarTwo);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(id));
  }
}
