/*
 * Wraps the project_details_option layout, a LinearLayout root holding a RelativeLayout frame, an
 * info image, an option label and a separator, and exposes all of them as final fields. inflate
 * creates the tree and defers to bind, which resolves the four children in declaration order and
 * throws naming the first one it cannot find.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

/**
 * A view binding for project_details_option.xml
 */
public final class ProjectDetailsOptionBinding {
  /**
   * Returned unchanged by getRoot; bind casts the root to LinearLayout, so only layouts with a
   * LinearLayout root can be bound.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RelativeLayout buttonFrame;

  @NonNull
  public final ImageView infoButton;

  @NonNull
  public final TextView optionText;

  @NonNull
  public final View separator;

  private ProjectDetailsOptionBinding(@NonNull LinearLayout rootView,
      @NonNull RelativeLayout buttonFrame, @NonNull ImageView infoButton,
      @NonNull TextView optionText, @NonNull View separator) {
    this.rootView = rootView;
    this.buttonFrame = buttonFrame;
    this.infoButton = infoButton;
    this.optionText = optionText;
    this.separator = separator;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectDetailsOptionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProjectDetailsOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true with a null parent fails at addView with NullPointerException; false
    // leaves the caller to add getRoot itself.
    View root = inflater.inflate(R.layout.project_details_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectDetailsOptionBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its field name.
    String missingId;
    missingId: {
      RelativeLayout buttonFrame = rootView.findViewById(R.id.button_frame);
      if (buttonFrame == null) {
        missingId = "buttonFrame";
        break missingId;
      }

      ImageView infoButton = rootView.findViewById(R.id.info_button);
      if (infoButton == null) {
        missingId = "infoButton";
        break missingId;
      }

      // option_text and separator are also looked up by the quantity binding; each search is
      // scoped to its own rootView, so the shared IDs do not clash unless both rows sit under one
      // searched root.
      TextView optionText = rootView.findViewById(R.id.option_text);
      if (optionText == null) {
        missingId = "optionText";
        break missingId;
      }

      View separator = rootView.findViewById(R.id.separator);
      if (separator == null) {
        missingId = "separator";
        break missingId;
      }

      return new ProjectDetailsOptionBinding((LinearLayout) rootView, buttonFrame, infoButton,
          optionText, separator);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
