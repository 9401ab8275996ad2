/*
 * Binds a filter made of a RadioGroup root and two radio buttons, one labelled in code for all
 * backgrounds and one for style backgrounds. inflate reads R.layout.background_filter_view and
 * calls bind. bind finds both buttons by ID in that order and wraps them together with the group.
 * getRoot returns the RadioGroup type itself, so its selection methods can be used without a cast.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class BackgroundFilterViewBinding implements ViewBinding {
  @NonNull
  private final RadioGroup rootView;

  @NonNull
  public final RadioButton backgroundFilterShowAllBackgrounds;

  @NonNull
  public final RadioButton backgroundFilterShowStyleBackgrounds;

  private BackgroundFilterViewBinding(@NonNull RadioGroup rootView,
      @NonNull RadioButton backgroundFilterShowAllBackgrounds,
      @NonNull RadioButton backgroundFilterShowStyleBackgrounds) {
    this.rootView = rootView;
    this.backgroundFilterShowAllBackgrounds = backgroundFilterShowAllBackgrounds;
    this.backgroundFilterShowStyleBackgrounds = backgroundFilterShowStyleBackgrounds;
  }

  @Override
  @NonNull
  public RadioGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static BackgroundFilterViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated RadioGroup is returned detached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BackgroundFilterViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the RadioGroup as the returned view, which bind then casts.
    View root = inflater.inflate(R.layout.background_filter_view, parent, false);
    if (attachToParent) {
      // Throws NullPointerException here if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BackgroundFilterViewBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is named in the exception.
    String missingId;
    missingId: {
      missingId = "backgroundFilterShowAllBackgrounds";
      // This button is checked first, so if both buttons are missing, the message names
      // backgroundFilterShowAllBackgrounds.
      RadioButton backgroundFilterShowAllBackgrounds = rootView.findViewById(R.id.background_filter_show_all_backgrounds);
      if (backgroundFilterShowAllBackgrounds == null) {
        break missingId;
      }

      missingId = "backgroundFilterShowStyleBackgrounds";
      RadioButton backgroundFilterShowStyleBackgrounds = rootView.findViewById(R.id.background_filter_show_style_backgrounds);
      if (backgroundFilterShowStyleBackgrounds == null) {
        break missingId;
      }

      // The root itself must be a RadioGroup; any other root type throws ClassCastException.
      return new BackgroundFilterViewBinding((RadioGroup) rootView, backgroundFilterShowAllBackgrounds, backgroundFilterShowStyleBackgrounds);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
