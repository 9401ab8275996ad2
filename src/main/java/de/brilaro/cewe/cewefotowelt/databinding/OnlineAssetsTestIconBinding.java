/*
 * Wraps the online_assets_test_icon layout, a single ImageView with no child views, and exposes it
 * through getRoot.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.cewefotowelt.R;

public final class OnlineAssetsTestIconBinding {
  @NonNull
  private final ImageView rootView;

  private OnlineAssetsTestIconBinding(@NonNull ImageView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static OnlineAssetsTestIconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OnlineAssetsTestIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With the one-argument inflate the parent is null, so the ImageView is returned unattached
    // and without parent-derived layout params.
    View root = inflater.inflate(R.layout.online_assets_test_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OnlineAssetsTestIconBinding bind(@NonNull View rootView) {
    // A null root is rejected by name here; otherwise the cast would accept null and store it.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new OnlineAssetsTestIconBinding((ImageView) rootView);
  }
}
