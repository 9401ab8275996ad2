/*
 * Wraps the edit_text_search layout, whose only view is an EditText root, so the binding has no
 * child fields and getRoot returns that EditText.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.cewefotowelt.R;

public final class EditTextSearchBinding {
  @NonNull
  private final EditText rootView;

  private EditTextSearchBinding(@NonNull EditText rootView) {
    this.rootView = rootView;
  }

  @NonNull
  public EditText getRoot() {
    return rootView;
  }

  @NonNull
  public static EditTextSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditTextSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.edit_text_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditTextSearchBinding bind(@NonNull View rootView) {
    // A cast of null succeeds and yields null, so without this check a null argument would be
    // stored as the root. The check rejects it with a named NullPointerException instead.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new EditTextSearchBinding((EditText) rootView);
  }
}
