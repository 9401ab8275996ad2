/*
 * Binds the R.layout.appsetup_choose_code layout, a LinearLayout root with one EditText whose ID
 * is txt_search. Both inflate overloads create the tree and pass its root to bind, which is the
 * only place the child is found and checked.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class AppsetupChooseCodeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText txtSearch;

  private AppsetupChooseCodeBinding(@NonNull LinearLayout rootView, @NonNull EditText txtSearch) {
    this.rootView = rootView;
    this.txtSearch = txtSearch;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AppsetupChooseCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AppsetupChooseCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root rather than the parent. A parent, if
    // given, only shapes the layout params.
    View root = inflater.inflate(R.layout.appsetup_choose_code, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AppsetupChooseCodeBinding bind(@NonNull View rootView) {
    int id = R.id.txt_search;
    EditText txtSearch = rootView.findViewById(id);
    // A null result means rootView neither is nor contains a view with txt_search.
    if (txtSearch == null) {
      String missingId = "txtSearch";
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new AppsetupChooseCodeBinding((LinearLayout) rootView, txtSearch);
  }
}
