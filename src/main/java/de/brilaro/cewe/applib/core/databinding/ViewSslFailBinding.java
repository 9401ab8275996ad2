/*
 * Binds the SSL-failure layout, whose root is a single TextView, and exposes it through one text
 * field. Inflate builds the tree and bind checks for the one required ID.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class ViewSslFailBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView viewSslFailText;

  private ViewSslFailBinding(@NonNull TextView rootView, @NonNull TextView viewSslFailText) {
    this.rootView = rootView;
    this.viewSslFailText = viewSslFailText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSslFailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSslFailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_ssl_fail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSslFailBinding bind(@NonNull View rootView) {
    // View.findViewById checks the view's own ID first, and a TextView has no children. So this
    // lookup succeeds only when the root itself carries the ID, and both fields then point at the
    // same TextView.
    TextView viewSslFailText = rootView.findViewById(R.id.view_ssl_fail_text);
    if (viewSslFailText == null) {
      throw new NullPointerException("Missing required view with ID: ".concat("viewSslFailText"));
    }

    // Throws ClassCastException if the root is not a TextView.
    return new ViewSslFailBinding((TextView) rootView, viewSslFailText);
  }
}
