/*
 * Wraps the project_check_page_item layout, whose root must be a RelativeLayout, and exposes its
 * bar view, two LinearLayouts and subtitle text as final fields. inflate builds the view tree and
 * hands it to bind, which resolves every child by ID in a fixed order and then casts the root. Any
 * absent child aborts binding with an exception that names that field.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.cewe.applib.core.R;

/**
 * A view binding for project_check_page_item.xml
 */
public final class ProjectCheckPageItemBinding {
  /**
   * Typed RelativeLayout because bind casts the root; getRoot returns it without further casting.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View pageItemBar;

  @NonNull
  public final LinearLayout pageItemDescriptionsLayout;

  @NonNull
  public final LinearLayout pageItemInnerLayout;

  @NonNull
  public final TextView pageItemSubtitle;

  private ProjectCheckPageItemBinding(@NonNull RelativeLayout rootView,
      @NonNull View pageItemBar, @NonNull LinearLayout pageItemDescriptionsLayout,
      @NonNull LinearLayout pageItemInnerLayout, @NonNull TextView pageItemSubtitle) {
    this.rootView = rootView;
    this.pageItemBar = pageItemBar;
    this.pageItemDescriptionsLayout = pageItemDescriptionsLayout;
    this.pageItemInnerLayout = pageItemInnerLayout;
    this.pageItemSubtitle = pageItemSubtitle;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProjectCheckPageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProjectCheckPageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; because of the explicit addView below, a true
    // attachToParent with a null parent throws NullPointerException.
    View root = inflater.inflate(R.layout.project_check_page_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProjectCheckPageItemBinding bind(@NonNull View rootView) {
    // Stops at the first required view that is missing and reports its field name.
    String missingId;
    missingId: {
      View pageItemBar = rootView.findViewById(R.id.page_item_bar);
      if (pageItemBar == null) {
        missingId = "pageItemBar";
        break missingId;
      }

      // A view carrying this ID that is not a LinearLayout fails with ClassCastException at this
      // assignment, not with the missing-view message.
      LinearLayout pageItemDescriptionsLayout = rootView.findViewById(R.id.page_item_descriptions_layout);
      if (pageItemDescriptionsLayout == null) {
        missingId = "pageItemDescriptionsLayout";
        break missingId;
      }

      LinearLayout pageItemInnerLayout = rootView.findViewById(R.id.page_item_inner_layout);
      if (pageItemInnerLayout == null) {
        missingId = "pageItemInnerLayout";
        break missingId;
      }

      TextView pageItemSubtitle = rootView.findViewById(R.id.page_item_subtitle);
      if (pageItemSubtitle == null) {
        missingId = "pageItemSubtitle";
        break missingId;
      }

      // The root cast comes after all child lookups, so a root of the wrong type surfaces as
      // ClassCastException only once every child has been found.
      return new ProjectCheckPageItemBinding((RelativeLayout) rootView, pageItemBar,
          pageItemDescriptionsLayout, pageItemInnerLayout, pageItemSubtitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
