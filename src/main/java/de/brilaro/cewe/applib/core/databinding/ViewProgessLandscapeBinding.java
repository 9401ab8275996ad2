/*
 * Holds the landscape progress layout's product text, progress bar and progress text in final
 * fields. Both inflate overloads build the tree and hand it to bind, which looks up the three
 * children and rejects the tree if any is absent. Unlike ViewProgessBinding, this binding has no
 * success graphic, so code shared between the two layouts can use only these three fields.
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
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class ViewProgessLandscapeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView productDescription;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView progressDescription;

  private ViewProgessLandscapeBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView productDescription, @NonNull ProgressBar progressBar,
      @NonNull TextView progressDescription) {
    this.rootView = rootView;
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
  public static ViewProgessLandscapeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewProgessLandscapeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout params. Attaching is a separate step, so a true
    // attachToParent with a null parent fails in addView.
    View root = inflater.inflate(R.layout.view_progess_landscape, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewProgessLandscapeBinding bind(@NonNull View rootView) {
    // The lookups run in a fixed order: productDescription, then progressBar, then
    // progressDescription. The exception names only the first one missing, even if later ones are
    // absent too.
    String missingId;
    missingId: {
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

      // Throws ClassCastException if the root is not a RelativeLayout.
      return new ViewProgessLandscapeBinding((RelativeLayout) rootView, productDescription,
          progressBar, progressDescription);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
