/*
 * Binds the teaser footer button layout: a RelativeLayout root with two LinearLayouts, a
 * FrameLayout and one HtmlTextView. Callers either inflate R.layout.view_teaser_footer_button
 * through one of the two overloads or pass an existing tree to bind. Both paths end in bind, which
 * resolves the four IDs in declaration order and builds the holder only if all are present.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.cewefotowelt.R;

public final class ViewTeaserFooterButtonBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout footerButtonLayout;

  @NonNull
  public final FrameLayout footerButtonLayoutframe;

  @NonNull
  public final HtmlTextView footerDescription;

  @NonNull
  public final LinearLayout viewGenTeaserFooterDescriptionContainer;

  private ViewTeaserFooterButtonBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout footerButtonLayout, @NonNull FrameLayout footerButtonLayoutframe,
      @NonNull HtmlTextView footerDescription,
      @NonNull LinearLayout viewGenTeaserFooterDescriptionContainer) {
    this.rootView = rootView;
    this.footerButtonLayout = footerButtonLayout;
    this.footerButtonLayoutframe = footerButtonLayoutframe;
    this.footerDescription = footerDescription;
    this.viewGenTeaserFooterDescriptionContainer = viewGenTeaserFooterDescriptionContainer;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTeaserFooterButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is never asked to attach; the add is done here. Passing attachToParent true with
   * a null parent therefore throws from addView.
   */
  @NonNull
  public static ViewTeaserFooterButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_teaser_footer_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The four lookups share one id and missingId pair, overwritten before each findViewById, so
   * after a break missingId names the lookup that just returned null. For example, a tree without
   * footer_description but with the other three gives "Missing required view with ID:
   * footerDescription".
   */
  @NonNull
  public static ViewTeaserFooterButtonBinding bind(@NonNull View rootView) {
    int id;
    String missingId;
    missingId: {
      id = R.id.footer_button_layout;
      missingId = "footerButtonLayout";
      LinearLayout footerButtonLayout = (LinearLayout) rootView.findViewById(id);
      if (footerButtonLayout == null) {
        break missingId;
      }

      id = R.id.footer_button_layoutframe;
      missingId = "footerButtonLayoutframe";
      FrameLayout footerButtonLayoutframe = (FrameLayout) rootView.findViewById(id);
      if (footerButtonLayoutframe == null) {
        break missingId;
      }

      id = R.id.footer_description;
      missingId = "footerDescription";
      HtmlTextView footerDescription = (HtmlTextView) rootView.findViewById(id);
      if (footerDescription == null) {
        break missingId;
      }

      id = R.id.view_gen_teaser_footer_description_container;
      missingId = "viewGenTeaserFooterDescriptionContainer";
      LinearLayout viewGenTeaserFooterDescriptionContainer = (LinearLayout) rootView.findViewById(id);
      if (viewGenTeaserFooterDescriptionContainer == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only here. A tree with all four children but another
      // root type fails with ClassCastException, not with the missing-view message.
      return new ViewTeaserFooterButtonBinding((RelativeLayout) rootView, footerButtonLayout,
          footerButtonLayoutframe, footerDescription, viewGenTeaserFooterDescriptionContainer);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
