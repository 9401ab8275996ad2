/*
 * Binds the view_gen_teaser_footer layout: a FrameLayout root containing a description
 * HtmlTextView inside a container, a down-arrow image and a RelativeLayout for text content.
 * Inflation always goes through bind, which looks up the four required children one after another.
 * The first missing child stops the search and produces an exception naming that field; otherwise
 * a binding with every field set is returned. The binding holds references only and adds no
 * behavior of its own to the views.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.cewefotowelt.R;

public final class ViewGenTeaserFooterBinding implements ViewBinding {
  /**
   * Typed as FrameLayout so getRoot can return it without a cast at call sites.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final HtmlTextView viewGenTeaserFooterDescription;

  @NonNull
  public final LinearLayout viewGenTeaserFooterDescriptionContainer;

  @NonNull
  public final AppCompatImageView viewGenTeaserFooterDownArrow;

  @NonNull
  public final RelativeLayout viewGenTeaserFooterTextContentLayout;

  private ViewGenTeaserFooterBinding(@NonNull FrameLayout rootView,
      @NonNull HtmlTextView viewGenTeaserFooterDescription,
      @NonNull LinearLayout viewGenTeaserFooterDescriptionContainer,
      @NonNull AppCompatImageView viewGenTeaserFooterDownArrow,
      @NonNull RelativeLayout viewGenTeaserFooterTextContentLayout) {
    this.rootView = rootView;
    this.viewGenTeaserFooterDescription = viewGenTeaserFooterDescription;
    this.viewGenTeaserFooterDescriptionContainer = viewGenTeaserFooterDescriptionContainer;
    this.viewGenTeaserFooterDownArrow = viewGenTeaserFooterDownArrow;
    this.viewGenTeaserFooterTextContentLayout = viewGenTeaserFooterTextContentLayout;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewGenTeaserFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewGenTeaserFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes the call return the layout's top view rather than
    // the parent, and bind needs that top view as its starting point.
    View root = inflater.inflate(R.layout.view_gen_teaser_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewGenTeaserFooterBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the name of the first missing view.
    String missingId;
    missingId: {
      // Each assignment happens before its lookup so the throw below reports the right field. With
      // description and container present but no down-arrow view, the message ends in
      // viewGenTeaserFooterDownArrow.
      missingId = "viewGenTeaserFooterDescription";
      HtmlTextView viewGenTeaserFooterDescription =
          rootView.findViewById(R.id.view_gen_teaser_footer_description);
      if (viewGenTeaserFooterDescription == null) {
        break missingId;
      }

      missingId = "viewGenTeaserFooterDescriptionContainer";
      LinearLayout viewGenTeaserFooterDescriptionContainer =
          rootView.findViewById(R.id.view_gen_teaser_footer_description_container);
      if (viewGenTeaserFooterDescriptionContainer == null) {
        break missingId;
      }

      missingId = "viewGenTeaserFooterDownArrow";
      AppCompatImageView viewGenTeaserFooterDownArrow =
          rootView.findViewById(R.id.view_gen_teaser_footer_down_arrow);
      if (viewGenTeaserFooterDownArrow == null) {
        break missingId;
      }

      // This is the last check; passing it means all four fields are non-null.
      missingId = "viewGenTeaserFooterTextContentLayout";
      RelativeLayout viewGenTeaserFooterTextContentLayout =
          rootView.findViewById(R.id.view_gen_teaser_footer_text_content_layout);
      if (viewGenTeaserFooterTextContentLayout == null) {
        break missingId;
      }

      // Fields are passed in declaration order, matching the constructor parameters one to one.
      return new ViewGenTeaserFooterBinding((FrameLayout) rootView, viewGenTeaserFooterDescription,
          viewGenTeaserFooterDescriptionContainer, viewGenTeaserFooterDownArrow,
          viewGenTeaserFooterTextContentLayout);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
