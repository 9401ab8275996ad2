/*
 * Binds a layout whose RelativeLayout root holds a back-button ImageView and two FrameLayouts, one
 * under a picker bar id and one under a settings frame id. inflate leads to bind, which resolves
 * the three children once, in field order, and throws on the first one missing, so the fields are
 * set together or not at all.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class FpBarLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView fpBarBackButton;

  @NonNull
  public final FrameLayout fpBarPickerBar;

  @NonNull
  public final FrameLayout fpBarSettingsFrame;

  /**
   * Private, so every instance has passed bind's checks and all three children are non-null.
   */
  private FpBarLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ImageView fpBarBackButton,
      @NonNull FrameLayout fpBarPickerBar, @NonNull FrameLayout fpBarSettingsFrame) {
    this.rootView = rootView;
    this.fpBarBackButton = fpBarBackButton;
    this.fpBarPickerBar = fpBarPickerBar;
    this.fpBarSettingsFrame = fpBarSettingsFrame;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FpBarLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root's layout_* attributes are dropped and the returned
    // RelativeLayout is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FpBarLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false here so the inflater returns the layout root itself; attaching, if asked
    // for, happens below and then requires a non-null parent.
    View root = inflater.inflate(R.layout.fp_bar_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FpBarLayoutBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the field name of the first missing view.
    String missingId;
    // The back button is checked first; e.g. if only fp_bar_settings_frame is missing, both
    // earlier lookups succeed and the message ends in "fpBarSettingsFrame".
    missingId: {
      missingId = "fpBarBackButton";
      ImageView fpBarBackButton = rootView.findViewById(R.id.fp_bar_back_button);
      if (fpBarBackButton == null) {
        break missingId;
      }

      missingId = "fpBarPickerBar";
      FrameLayout fpBarPickerBar = rootView.findViewById(R.id.fp_bar_picker_bar);
      if (fpBarPickerBar == null) {
        break missingId;
      }

      missingId = "fpBarSettingsFrame";
      FrameLayout fpBarSettingsFrame = rootView.findViewById(R.id.fp_bar_settings_frame);
      if (fpBarSettingsFrame == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout, otherwise ClassCastException is thrown
      // after the lookups.
      return new FpBarLayoutBinding((RelativeLayout) rootView, fpBarBackButton, fpBarPickerBar,
          fpBarSettingsFrame);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
