/*
 * Wraps a layout whose LinearLayout root holds a content LinearLayout and a Toolbar, giving
 * callers typed references to them. Both inflate overloads end in bind. bind looks up each child
 * by ID once and throws if either is absent; otherwise it builds a holder whose fields are fixed
 * from then on.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

/** Binding to access the views from other_apps_advertisement_layout.xml directly. */
public final class OtherAppsAdvertisementLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final Toolbar toolbar;

  private OtherAppsAdvertisementLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout content, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.content = content;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OtherAppsAdvertisementLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a parent and stays detached
    // until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OtherAppsAdvertisementLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root, while the literal false
    // keeps it detached; attachment happens below only on request, so parent must be non-null
    // whenever attachToParent is true.
    View root = inflater.inflate(R.layout.other_apps_advertisement_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OtherAppsAdvertisementLayoutBinding bind(@NonNull View rootView) {
    // Holds the name of the first required view that is missing.
    String id;
    missingId: {
      LinearLayout content = rootView.findViewById(R.id.content);
      if (content == null) {
        id = "content";
        break missingId;
      }

      Toolbar toolbar = rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        id = "toolbar";
        break missingId;
      }

      // The cast expects the given root to be a LinearLayout; any other root type fails with
      // ClassCastException after both lookups have already passed.
      return new OtherAppsAdvertisementLayoutBinding((LinearLayout) rootView, content, toolbar);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(id));
  }
}
