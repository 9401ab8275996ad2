/*
 * Binds a layout whose root is a single ImageView and exposes it as the root and through
 * fpBarSettingsButton. With only one id to check, bind throws directly with the field name instead
 * of using the labelled block seen in larger bindings.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class FpBarSettingsButtonBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView fpBarSettingsButton;

  private FpBarSettingsButtonBinding(@NonNull ImageView rootView,
      @NonNull ImageView fpBarSettingsButton) {
    this.rootView = rootView;
    this.fpBarSettingsButton = fpBarSettingsButton;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static FpBarSettingsButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FpBarSettingsButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching returns the ImageView itself, which bind needs
    // for its cast.
    View root = inflater.inflate(R.layout.fp_bar_settings_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FpBarSettingsButtonBinding bind(@NonNull View rootView) {
    // View.findViewById also checks the view's own id, so when the root ImageView carries this id
    // the lookup returns the root and both fields refer to the same view.
    int id = R.id.fp_bar_settings_button;
    ImageView fpBarSettingsButton = rootView.findViewById(id);
    if (fpBarSettingsButton == null) {
      throw new NullPointerException("Missing required view with ID: ".concat("fpBarSettingsButton"));
    }

    // The cast means bind only accepts an ImageView root; any other view throws
    // ClassCastException.
    return new FpBarSettingsButtonBinding((ImageView) rootView, fpBarSettingsButton);
  }
}
