/*
 * Gives typed access to the address search form, a LinearLayout root with a search Button and a
 * zip/city EditText. Both inflate methods lead to bind, which looks up the two children once and
 * passes them to the private constructor, so neither field is null on a live instance.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class FormSearchAddressBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btSearch;

  @NonNull
  public final EditText etZipCity;

  private FormSearchAddressBinding(@NonNull LinearLayout rootView, @NonNull Button btSearch,
      @NonNull EditText etZipCity) {
    this.rootView = rootView;
    this.btSearch = btSearch;
    this.etZipCity = etZipCity;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormSearchAddressBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_* attributes are dropped and the caller must attach
    // the returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormSearchAddressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent here only supplies layout params; attaching happens on the next lines and then needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.form_search_address, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormSearchAddressBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the field name of the first missing view.
    String missingId;
    // If bt_search resolves but et_zip_city does not, missingId is left as "etZipCity" and the
    // thrown message ends with that field name.
    missingId: {
      missingId = "btSearch";
      Button btSearch = rootView.findViewById(R.id.bt_search);
      if (btSearch == null) {
        break missingId;
      }

      missingId = "etZipCity";
      EditText etZipCity = rootView.findViewById(R.id.et_zip_city);
      if (etZipCity == null) {
        break missingId;
      }

      // The cast requires a LinearLayout root; any other root type throws ClassCastException.
      return new FormSearchAddressBinding((LinearLayout) rootView, btSearch, etZipCity);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
