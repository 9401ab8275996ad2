/*
 * Wraps the project_check layout and exposes its footer view, footer description text, next button
 * and pages list as final fields. Both inflate overloads end in bind, which looks up each child
 * under the root and either returns a fully populated binding or throws, so no field is ever left
 * null.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

/**
 * A view binding for project_check.xml
 */
public final class ProjectCheckBinding {
  /**
   * Held as a plain View, so bind needs no cast and accepts a root of any type.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final View footer;

  @NonNull
  public final TextView footerDescription;

  @NonNull
  public final Button nextButton;

  @NonNull
  public final ListView pagesList;

  private ProjectCheckBinding(@NonNull View rootView, @NonNull View footer,
      @NonNull TextView footerDescription, @NonNull Button nextButton,
      @NonNull ListView pagesList) {
    this.rootView = rootView;
    this.footer = footer;
    this.footerDescription = footerDescription;
    this.nextButton = nextButton;
    this.pagesList = pagesList;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectCheckBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProjectCheckBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching, while parent still supplies the root's
    // layout params; the addView below attaches only on request and needs a non-null parent.
    View root = inflater.inflate(R.layout.project_check, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectCheckBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its field name.
    String missingId;
    missingId: {
      View footer = rootView.findViewById(R.id.footer);
      if (footer == null) {
        missingId = "footer";
        break missingId;
      }

      // The typed assignment casts the lookup result, so a view with this ID that is not a
      // TextView throws ClassCastException instead of the missing-view message.
      TextView footerDescription = rootView.findViewById(R.id.footer_description);
      if (footerDescription == null) {
        missingId = "footerDescription";
        break missingId;
      }

      Button nextButton = rootView.findViewById(R.id.next_button);
      if (nextButton == null) {
        missingId = "nextButton";
        break missingId;
      }

      ListView pagesList = rootView.findViewById(R.id.pages_list);
      if (pagesList == null) {
        missingId = "pagesList";
        break missingId;
      }

      return new ProjectCheckBinding(rootView, footer, footerDescription, nextButton,
          pagesList);
    }
    // Example: a layout lacking next_button passes the first two checks, breaks at the third, and
    // throws with a message ending in nextButton.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
