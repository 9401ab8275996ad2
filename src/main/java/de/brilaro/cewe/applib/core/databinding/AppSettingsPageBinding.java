/*
 * Binds the app settings page, a LinearLayout with an info text and a switch. inflate builds the
 * tree from R.layout.app_settings_page and passes it to bind. bind looks up order_push_info and
 * then order_push_switch, and throws NullPointerException naming the first one that is absent.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class AppSettingsPageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView orderPushInfo;

  @NonNull
  public final Switch orderPushSwitch;

  private AppSettingsPageBinding(@NonNull LinearLayout rootView, @NonNull TextView orderPushInfo,
      @NonNull Switch orderPushSwitch) {
    this.rootView = rootView;
    this.orderPushInfo = orderPushInfo;
    this.orderPushSwitch = orderPushSwitch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppSettingsPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppSettingsPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. Passing false keeps the returned view as the
    // layout root, and attaching is done separately below.
    View root = inflater.inflate(R.layout.app_settings_page, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true makes this call throw NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppSettingsPageBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is named in the exception.
    String missingId;
    missingId: {
      missingId = "orderPushInfo";
      TextView orderPushInfo = rootView.findViewById(R.id.order_push_info);
      if (orderPushInfo == null) {
        break missingId;
      }

      missingId = "orderPushSwitch";
      Switch orderPushSwitch = rootView.findViewById(R.id.order_push_switch);
      if (orderPushSwitch == null) {
        break missingId;
      }

      // findViewById searches rootView itself and all its descendants. The cast assumes the root
      // itself is a LinearLayout and throws ClassCastException otherwise.
      return new AppSettingsPageBinding((LinearLayout) rootView, orderPushInfo, orderPushSwitch);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
