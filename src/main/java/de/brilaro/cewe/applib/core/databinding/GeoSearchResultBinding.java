/*
 * Binds the layout for one geo search result, a TextView root together with the TextView found
 * under geo_search_result_text.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class GeoSearchResultBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView geoSearchResultText;

  private GeoSearchResultBinding(@NonNull TextView rootView,
      @NonNull TextView geoSearchResultText) {
    this.rootView = rootView;
    this.geoSearchResultText = geoSearchResultText;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static GeoSearchResultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GeoSearchResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only layout params here; the view is added to it on the next lines when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.geo_search_result, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GeoSearchResultBinding bind(@NonNull View rootView) {
    // If the root TextView itself has this id, findViewById returns the root, so
    // geoSearchResultText and getRoot() are the same object; if no view has it, bind throws with
    // the field name.
    int id = R.id.geo_search_result_text;
    TextView geoSearchResultText = rootView.findViewById(id);
    if (geoSearchResultText == null) {
      throw new NullPointerException("Missing required view with ID: ".concat("geoSearchResultText"));
    }

    // The cast requires a TextView root; any other type throws ClassCastException.
    return new GeoSearchResultBinding((TextView) rootView, geoSearchResultText);
  }
}
