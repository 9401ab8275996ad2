/*
 * Wraps the inflated progress layout and keeps direct references to its success graphic, two text
 * views and progress bar, so callers avoid repeated lookups. Either inflate overload builds the
 * view tree and passes it to bind. Callers that already hold a tree can call bind directly. bind
 * resolves each child once and throws on the first absent one, so every public field is non-null
 * once an instance exists.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class ViewProgessBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatImageView orderSuccessGraphic;

  @NonNull
  public final TextView productDescription;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressDescription;

  /**
   * Private so that instances come only from bind, which has already checked every argument.
   */
  private ViewProgessBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatImageView orderSuccessGraphic, @NonNull TextView productDescription,
      @NonNull ProgressBar progressBar, @NonNull TextView progressDescription) {
    this.rootView = rootView;
    this.orderSuccessGraphic = orderSuccessGraphic;
    this.productDescription = productDescription;
    this.progressBar = progressBar;
    this.progressDescription = progressDescription;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewProgessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewProgessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets the inflater use parent only to create layout params, and the root stays
    // the returned view. When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.view_progess, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewProgessBinding bind(@NonNull View rootView) {
    // missingId is overwritten with each view's name just before that view's lookup. A break
    // therefore leaves it naming the first view not found. For example, if progressBar is absent,
    // the message ends in "progressBar" and progressDescription is never looked up.
    String missingId;
    missingId: {
      missingId = "orderSuccessGraphic";
      AppCompatImageView orderSuccessGraphic = rootView.findViewById(R.id.order_success_graphic);
      if (orderSuccessGraphic == null) {
        break missingId;
      }

      missingId = "productDescription";
      TextView productDescription = rootView.findViewById(R.id.productDescription);
      if (productDescription == null) {
        break missingId;
      }

      missingId = "progressBar";
      ProgressBar progressBar = rootView.findViewById(R.id.progressBar);
      if (progressBar == null) {
        break missingId;
      }

      missingId = "progressDescription";
      TextView progressDescription = rootView.findViewById(R.id.progressDescription);
      if (progressDescription == null) {
        break missingId;
      }

      // Throws ClassCastException if the tree's root is not a RelativeLayout.
      return new ViewProgessBinding((RelativeLayout) rootView, orderSuccessGraphic,
          productDescription, progressBar, progressDescription);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
