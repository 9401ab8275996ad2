/*
 * Wraps the product info layout and holds typed references to sixteen child views, found once so
 * callers can read fields instead of searching by ID. The two inflate overloads build
 * R.layout.view_product_info and pass its root to bind. bind looks up each ID in a fixed order. It
 * either builds the holder through the private constructor or throws on the first ID it cannot
 * find. The price disclaimer is stored as its own StartDisclaimerBinding, not as a plain view, so
 * its contents are reached through that nested holder.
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

import de.brilaro.android.views.scrollviews.FixedScrollView;
import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.cewefotowelt.R;

public final class ViewProductInfoBinding implements ViewBinding {
  /**
   * Root of the tree, exposed through getRoot. bind casts the view it receives to RelativeLayout,
   * so a layout with a different root type fails there with ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final HtmlTextView categoriesText;

  @NonNull
  public final FrameLayout categoriesTextFrame;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final FixedScrollView contentScrollview;

  @NonNull
  public final HtmlTextView deliveryText;

  @NonNull
  public final FrameLayout deliveryTextFrame;

  @NonNull
  public final FrameLayout footerFrame;

  @NonNull
  public final HtmlTextView mainText;

  @NonNull
  public final FrameLayout mainTextFrame;

  @NonNull
  public final HtmlTextView price;

  /**
   * Nested holder for the disclaimer view; callers reach its children through its own fields, not
   * through this class.
   */
  @NonNull
  public final StartDisclaimerBinding priceDisclaimer;

  @NonNull
  public final LinearLayout subproductInfos;

  @NonNull
  public final HtmlTextView subtitle;

  @NonNull
  public final HtmlTextView teaser;

  @NonNull
  public final FrameLayout teaserFrame;

  @NonNull
  public final HtmlTextView title;

  /**
   * Private, so instances come only from bind, which has already null-checked every argument; the
   * constructor only stores references and does no lookups.
   */
  private ViewProductInfoBinding(@NonNull RelativeLayout rootView,
      @NonNull HtmlTextView categoriesText, @NonNull FrameLayout categoriesTextFrame,
      @NonNull LinearLayout contentLayout, @NonNull FixedScrollView contentScrollview,
      @NonNull HtmlTextView deliveryText, @NonNull FrameLayout deliveryTextFrame,
      @NonNull FrameLayout footerFrame, @NonNull HtmlTextView mainText,
      @NonNull FrameLayout mainTextFrame, @NonNull HtmlTextView price,
      @NonNull StartDisclaimerBinding priceDisclaimer, @NonNull LinearLayout subproductInfos,
      @NonNull HtmlTextView subtitle, @NonNull HtmlTextView teaser,
      @NonNull FrameLayout teaserFrame, @NonNull HtmlTextView title) {
    this.rootView = rootView;
    this.categoriesText = categoriesText;
    this.categoriesTextFrame = categoriesTextFrame;
    this.contentLayout = contentLayout;
    this.contentScrollview = contentScrollview;
    this.deliveryText = deliveryText;
    this.deliveryTextFrame = deliveryTextFrame;
    this.footerFrame = footerFrame;
    this.mainText = mainText;
    this.mainTextFrame = mainTextFrame;
    this.price = price;
    this.priceDisclaimer = priceDisclaimer;
    this.subproductInfos = subproductInfos;
    this.subtitle = subtitle;
    this.teaser = teaser;
    this.teaserFrame = teaserFrame;
    this.title = title;
  }

  /**
   * Returns the RelativeLayout that bind received, typed more narrowly than the View that the
   * ViewBinding interface declares.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has no container from which to build LayoutParams for the root,
   * and nothing is attached.
   */
  @NonNull
  public static ViewProductInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is passed to the inflater only so it can create matching LayoutParams for the root, and
   * attach is always false. The root is added here when attachToParent is true, so parent must be
   * non-null in that case because addView is called on it directly.
   */
  @NonNull
  public static ViewProductInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_product_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup searches below rootView inside the labeled block. A found view falls through to
   * the next step. A null result breaks out with missingId naming the field that failed, so only
   * the first missing view in this order is reported. For example, if both delivery_text and title
   * are absent, the message names deliveryText. A view of the wrong class fails earlier, at its
   * cast, with ClassCastException.
   */
  @NonNull
  public static ViewProductInfoBinding bind(@NonNull View rootView) {
    int id;
    String missingId;
    missingId: {
      id = R.id.categories_text;
      missingId = "categoriesText";
      HtmlTextView categoriesText = (HtmlTextView) rootView.findViewById(id);
      if (categoriesText == null) {
        break missingId;
      }

      id = R.id.categories_text_frame;
      missingId = "categoriesTextFrame";
      FrameLayout categoriesTextFrame = (FrameLayout) rootView.findViewById(id);
      if (categoriesTextFrame == null) {
        break missingId;
      }

      id = R.id.content_layout;
      missingId = "contentLayout";
      LinearLayout contentLayout = (LinearLayout) rootView.findViewById(id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.content_scrollview;
      missingId = "contentScrollview";
      FixedScrollView contentScrollview = (FixedScrollView) rootView.findViewById(id);
      if (contentScrollview == null) {
        break missingId;
      }

      id = R.id.delivery_text;
      missingId = "deliveryText";
      HtmlTextView deliveryText = (HtmlTextView) rootView.findViewById(id);
      if (deliveryText == null) {
        break missingId;
      }

      id = R.id.delivery_text_frame;
      missingId = "deliveryTextFrame";
      FrameLayout deliveryTextFrame = (FrameLayout) rootView.findViewById(id);
      if (deliveryTextFrame == null) {
        break missingId;
      }

      id = R.id.footer_frame;
      missingId = "footerFrame";
      FrameLayout footerFrame = (FrameLayout) rootView.findViewById(id);
      if (footerFrame == null) {
        break missingId;
      }

      id = R.id.main_text;
      missingId = "mainText";
      HtmlTextView mainText = (HtmlTextView) rootView.findViewById(id);
      if (mainText == null) {
        break missingId;
      }

      id = R.id.main_text_frame;
      missingId = "mainTextFrame";
      FrameLayout mainTextFrame = (FrameLayout) rootView.findViewById(id);
      if (mainTextFrame == null) {
        break missingId;
      }

      id = R.id.price;
      missingId = "price";
      HtmlTextView price = (HtmlTextView) rootView.findViewById(id);
      if (price == null) {
        break missingId;
      }

      // Looked up as a plain View because the next step wraps it in its own binding instead of
      // storing it directly.
      id = R.id.price_disclaimer;
      missingId = "priceDisclaimer";
      View priceDisclaimer = rootView.findViewById(id);
      if (priceDisclaimer == null) {
        break missingId;
      }
      // The nested bind runs before subproductInfos and the later IDs are checked, so any
      // exception it throws surfaces first.
      StartDisclaimerBinding binding_priceDisclaimer = StartDisclaimerBinding.bind(priceDisclaimer);

      id = R.id.subproduct_infos;
      missingId = "subproductInfos";
      LinearLayout subproductInfos = (LinearLayout) rootView.findViewById(id);
      if (subproductInfos == null) {
        break missingId;
      }

      id = R.id.subtitle;
      missingId = "subtitle";
      HtmlTextView subtitle = (HtmlTextView) rootView.findViewById(id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.teaser;
      missingId = "teaser";
      HtmlTextView teaser = (HtmlTextView) rootView.findViewById(id);
      if (teaser == null) {
        break missingId;
      }

      id = R.id.teaser_frame;
      missingId = "teaserFrame";
      FrameLayout teaserFrame = (FrameLayout) rootView.findViewById(id);
      if (teaserFrame == null) {
        break missingId;
      }

      id = R.id.title;
      missingId = "title";
      HtmlTextView title = (HtmlTextView) rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root is cast here, after all children were
      // found.
      return new ViewProductInfoBinding((RelativeLayout) rootView, categoriesText,
          categoriesTextFrame, contentLayout, contentScrollview, deliveryText, deliveryTextFrame,
          footerFrame, mainText, mainTextFrame, price, binding_priceDisclaimer, subproductInfos,
          subtitle, teaser, teaserFrame, title);
    }
    // Reached only through a break. missingId then holds the camelCase field name set just before
    // the failed lookup, not the resource ID name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
