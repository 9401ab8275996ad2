/*
 * Binds the view_case_category_header_layout layout: a LinearLayout root holding a button text, an
 * HTML text, and a separate not-recognized container with its own HTML text. bind resolves the
 * four children in field order. It either returns a binding holding all of them or throws naming
 * the first one absent, so code using the fields needs no null checks.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.cewefotowelt.R;

public final class ViewCaseCategoryHeaderLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView button;

  @NonNull
  public final HtmlTextView text;

  @NonNull
  public final HtmlTextView textNotRecognized;

  @NonNull
  public final LinearLayout viewNotRecognized;

  private ViewCaseCategoryHeaderLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull TextView button, @NonNull HtmlTextView text,
      @NonNull HtmlTextView textNotRecognized, @NonNull LinearLayout viewNotRecognized) {
    this.rootView = rootView;
    this.button = button;
    this.text = text;
    this.textNotRecognized = textNotRecognized;
    this.viewNotRecognized = viewNotRecognized;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewCaseCategoryHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewCaseCategoryHeaderLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here. Adding to it happens below when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.view_case_category_header_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewCaseCategoryHeaderLayoutBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the name of the first missing view.
    String missingId;
    missingId: {
      // Trace for a layout that has button and text but lacks textNotRecognized: the first two
      // lookups pass and missingId becomes textNotRecognized. The third lookup then returns null,
      // and the break skips the constructor.
      missingId = "button";
      TextView button = rootView.findViewById(R.id.button);
      if (button == null) {
        break missingId;
      }

      missingId = "text";
      HtmlTextView text = rootView.findViewById(R.id.text);
      if (text == null) {
        break missingId;
      }

      missingId = "textNotRecognized";
      // These two lookups use camel-case IDs, unlike the snake-case IDs elsewhere, so renaming
      // them in the layout means changing both lookups.
      HtmlTextView textNotRecognized = rootView.findViewById(R.id.textNotRecognized);
      if (textNotRecognized == null) {
        break missingId;
      }

      missingId = "viewNotRecognized";
      LinearLayout viewNotRecognized = rootView.findViewById(R.id.viewNotRecognized);
      if (viewNotRecognized == null) {
        break missingId;
      }

      // The cast assumes a LinearLayout top element, which is also the type getRoot returns.
      return new ViewCaseCategoryHeaderLayoutBinding((LinearLayout) rootView, button, text,
          textNotRecognized, viewNotRecognized);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
