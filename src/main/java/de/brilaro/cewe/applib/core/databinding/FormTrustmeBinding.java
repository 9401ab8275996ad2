/*
 * Binds the trust form layout: a LinearLayout root, a CheckBox, and two nested LinearLayouts found
 * under the ids linearLayout1 and linearLayout2. Instances come only from bind, reached directly
 * or through inflate, which resolves all three children before the private constructor stores
 * them.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class FormTrustmeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbTrustme;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final LinearLayout linearLayout2;

  private FormTrustmeBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cbTrustme,
      @NonNull LinearLayout linearLayout1, @NonNull LinearLayout linearLayout2) {
    this.rootView = rootView;
    this.cbTrustme = cbTrustme;
    this.linearLayout1 = linearLayout1;
    this.linearLayout2 = linearLayout2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormTrustmeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root gets no layout params from a container, and the caller must add it
    // to a view tree itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormTrustmeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the returned view the form root, which bind needs
    // to search and cast.
    View root = inflater.inflate(R.layout.form_trustme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormTrustmeBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the field name of the first missing view.
    String missingId;
    // The three lookups run in field order and stop at the first null, so only one missing view is
    // reported even when several are absent; e.g. with both layouts missing, the message names
    // only "linearLayout1".
    missingId: {
      missingId = "cbTrustme";
      CheckBox cbTrustme = rootView.findViewById(R.id.cb_trustme);
      if (cbTrustme == null) {
        break missingId;
      }

      missingId = "linearLayout1";
      LinearLayout linearLayout1 = rootView.findViewById(R.id.linearLayout1);
      if (linearLayout1 == null) {
        break missingId;
      }

      missingId = "linearLayout2";
      LinearLayout linearLayout2 = rootView.findViewById(R.id.linearLayout2);
      if (linearLayout2 == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so binding a view of another type throws
      // ClassCastException even after all lookups pass.
      return new FormTrustmeBinding((LinearLayout) rootView, cbTrustme, linearLayout1,
          linearLayout2);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
