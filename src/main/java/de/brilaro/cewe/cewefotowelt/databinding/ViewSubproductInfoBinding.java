/*
 * Holds typed references to three HtmlTextViews under a RelativeLayout root. The inflate overloads
 * build R.layout.view_subproduct_info and pass the root to bind. bind checks infotext, price and
 * title in that order and throws for the first one missing, and it is the only caller of the
 * private constructor.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.cewefotowelt.R;

public final class ViewSubproductInfoBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final HtmlTextView subproductInfotext;

  @NonNull
  public final HtmlTextView subproductPrice;

  @NonNull
  public final HtmlTextView subproductTitle;

  private ViewSubproductInfoBinding(@NonNull RelativeLayout rootView,
      @NonNull HtmlTextView subproductInfotext, @NonNull HtmlTextView subproductPrice,
      @NonNull HtmlTextView subproductTitle) {
    this.rootView = rootView;
    this.subproductInfotext = subproductInfotext;
    this.subproductPrice = subproductPrice;
    this.subproductTitle = subproductTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSubproductInfoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used only for LayoutParams and the inflater never attaches. Because addView is
   * called explicitly, parent must be non-null when attachToParent is true.
   */
  @NonNull
  public static ViewSubproductInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_subproduct_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each null lookup leaves the labeled block with missingId set to that field. A tree lacking
   * both subproduct_price and subproduct_title is therefore reported as subproductPrice. A view
   * under one of these IDs that is not an HtmlTextView fails at its cast instead.
   */
  @NonNull
  public static ViewSubproductInfoBinding bind(@NonNull View rootView) {
    int id;
    String missingId;
    missingId: {
      id = R.id.subproduct_infotext;
      missingId = "subproductInfotext";
      HtmlTextView subproductInfotext = (HtmlTextView) rootView.findViewById(id);
      if (subproductInfotext == null) {
        break missingId;
      }

      id = R.id.subproduct_price;
      missingId = "subproductPrice";
      HtmlTextView subproductPrice = (HtmlTextView) rootView.findViewById(id);
      if (subproductPrice == null) {
        break missingId;
      }

      id = R.id.subproduct_title;
      missingId = "subproductTitle";
      HtmlTextView subproductTitle = (HtmlTextView) rootView.findViewById(id);
      if (subproductTitle == null) {
        break missingId;
      }

      // The RelativeLayout cast of the root runs only after all three children were found.
      return new ViewSubproductInfoBinding((RelativeLayout) rootView, subproductInfotext,
          subproductPrice, subproductTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
