/*
 * Wraps the raised_navigation_button layout, whose root is the Button itself, so the binding
 * exposes only getRoot and looks up no children.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class RaisedNavigationButtonBinding implements ViewBinding {
  @NonNull
  private final Button rootView;

  private RaisedNavigationButtonBinding(@NonNull Button rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public Button getRoot() {
    return rootView;
  }

  @NonNull
  public static RaisedNavigationButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent only provides layout parameters; addView attaches afterwards and needs a non-null
   * parent when attachToParent is true.
   */
  @NonNull
  public static RaisedNavigationButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.raised_navigation_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException named rootView for a null root, then casts to Button; any other
   * view type causes a ClassCastException.
   */
  @NonNull
  public static RaisedNavigationButtonBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new RaisedNavigationButtonBinding((Button) rootView);
  }
}
