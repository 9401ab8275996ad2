/*
 * Binds a LinearLayout layout whose only required child is the action_enter_code image view.
 * inflate loads R.layout.app_setup_choose_code_icon and hands the root to bind, which either
 * returns the binding or throws.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class AppSetupChooseCodeIconBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView actionEnterCode;

  private AppSetupChooseCodeIconBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView actionEnterCode) {
    this.rootView = rootView;
    this.actionEnterCode = actionEnterCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppSetupChooseCodeIconBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as calling the three-argument form with a null parent and attachToParent false.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppSetupChooseCodeIconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the layout root as the returned view, so bind receives it and not the
    // parent.
    View root = inflater.inflate(R.layout.app_setup_choose_code_icon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppSetupChooseCodeIconBinding bind(@NonNull View rootView) {
    // There is only one required view, so no labelled block is used. A missing view throws at
    // once, and the message names the field "actionEnterCode", not the resource ID.
    int id = R.id.action_enter_code;
    AppCompatImageView actionEnterCode = rootView.findViewById(id);
    if (actionEnterCode == null) {
      String missingId = "actionEnterCode";
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Throws ClassCastException if rootView is not a LinearLayout.
    return new AppSetupChooseCodeIconBinding((LinearLayout) rootView, actionEnterCode);
  }
}
