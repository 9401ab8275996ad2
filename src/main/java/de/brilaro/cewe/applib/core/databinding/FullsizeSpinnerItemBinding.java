/*
 * Binds a spinner item layout whose root is a TextView, giving typed access to the root and to the
 * view found under the platform id text1.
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

public final class FullsizeSpinnerItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView text1;

  private FullsizeSpinnerItemBinding(@NonNull TextView rootView, @NonNull TextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static FullsizeSpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_* attributes are not applied and it stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FullsizeSpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fullsize_spinner_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FullsizeSpinnerItemBinding bind(@NonNull View rootView) {
    // Uses android.R.id.text1 from the platform, not this library's R, so the layout must declare
    // @android:id/text1; since findViewById also matches the root, a root TextView with that id is
    // returned as text1 itself.
    int id = android.R.id.text1;
    TextView text1 = rootView.findViewById(id);
    if (text1 == null) {
      throw new NullPointerException("Missing required view with ID: ".concat("text1"));
    }

    // The cast rejects any root that is not a TextView with ClassCastException.
    return new FullsizeSpinnerItemBinding((TextView) rootView, text1);
  }
}
