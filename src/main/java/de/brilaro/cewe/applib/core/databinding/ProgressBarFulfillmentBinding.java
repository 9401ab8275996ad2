/*
 * Wraps a layout whose root is itself a ProgressBar and has no named children. The inflate
 * overloads pass the inflated view to bind. bind only checks the view for null and casts it, so
 * the instance exposes nothing beyond getRoot.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

/** Binding to access the views from progress_bar_fulfillment.xml directly. */
public final class ProgressBarFulfillmentBinding implements ViewBinding {
  /**
   * The only field: the whole layout is this single view.
   */
  @NonNull
  private final ProgressBar rootView;

  private ProgressBarFulfillmentBinding(@NonNull ProgressBar rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ProgressBar getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressBarFulfillmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach the result.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressBarFulfillmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent yields matching layout params; addView runs only on request and needs a
    // non-null parent then.
    View root = inflater.inflate(R.layout.progress_bar_fulfillment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressBarFulfillmentBinding bind(@NonNull View rootView) {
    // With no children to look up, this is the only null check; it throws with the message
    // "rootView" instead of a missing-ID message.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Fails with ClassCastException if the given view is not a ProgressBar.
    return new ProgressBarFulfillmentBinding((ProgressBar) rootView);
  }
}
