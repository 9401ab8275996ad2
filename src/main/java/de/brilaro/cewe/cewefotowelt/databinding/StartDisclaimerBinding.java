/*
 * Binds the start_disclaimer layout, which is a single HtmlTextView, and stores that same object
 * both as the root and as disclaimer.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.cewefotowelt.R;

public final class StartDisclaimerBinding {
  @NonNull
  private final HtmlTextView rootView;

  @NonNull
  public final HtmlTextView disclaimer;

  private StartDisclaimerBinding(@NonNull HtmlTextView rootView,
      @NonNull HtmlTextView disclaimer) {
    this.rootView = rootView;
    this.disclaimer = disclaimer;
  }

  @NonNull
  public HtmlTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static StartDisclaimerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartDisclaimerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is added to parent only when attachToParent is true, after inflation, and that step
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.start_disclaimer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartDisclaimerBinding bind(@NonNull View rootView) {
    // disclaimer is the root itself, also where an <include> gave the root another ID.
    HtmlTextView disclaimer = (HtmlTextView) rootView;
    // The cast turns a null argument into a null disclaimer rather than failing, so this check is
    // what rejects a null root, with a message naming disclaimer.
    if (disclaimer == null) {
      throw new NullPointerException("Missing required view with ID: ".concat("disclaimer"));
    }

    return new StartDisclaimerBinding((HtmlTextView) rootView, disclaimer);
  }
}
