/*
 * Binds the raised_button_side_bar layout, a LinearLayout root with eight looked-up views under
 * it. Both inflate methods end in bind, which can also be called directly on a root that is
 * already inflated. bind looks up the ids in field order and builds the binding only when all of
 * them resolve. The binding keeps these references fixed for its lifetime and holds no other
 * state.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class RaisedButtonSideBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatTextView nextButton;

  @NonNull
  public final AppCompatImageView nextButtonIcon;

  @NonNull
  public final AppCompatTextView price;

  @NonNull
  public final LinearLayout raisedButtonBar;

  @NonNull
  public final AppCompatTextView sideBarDisclaimer;

  /**
   * Plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View sideBarDivider;

  @NonNull
  public final ScrollView sideBarPricedetailscroll;

  @NonNull
  public final AppCompatTextView sideBarTotalprice;

  private RaisedButtonSideBarBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatTextView nextButton, @NonNull AppCompatImageView nextButtonIcon,
      @NonNull AppCompatTextView price, @NonNull LinearLayout raisedButtonBar,
      @NonNull AppCompatTextView sideBarDisclaimer, @NonNull View sideBarDivider,
      @NonNull ScrollView sideBarPricedetailscroll, @NonNull AppCompatTextView sideBarTotalprice) {
    this.rootView = rootView;
    this.nextButton = nextButton;
    this.nextButtonIcon = nextButtonIcon;
    this.price = price;
    this.raisedButtonBar = raisedButtonBar;
    this.sideBarDisclaimer = sideBarDisclaimer;
    this.sideBarDivider = sideBarDivider;
    this.sideBarPricedetailscroll = sideBarPricedetailscroll;
    this.sideBarTotalprice = sideBarTotalprice;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * No parent, so the root is neither attached nor given layout parameters from a container.
   */
  @NonNull
  public static RaisedButtonSideBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent shapes the root's layout parameters during inflation; the root is attached with
   * addView only after that, which needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static RaisedButtonSideBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.raised_button_side_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RaisedButtonSideBarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    String missingName;
    // A null result at any step breaks out at once. If side_bar_divider is absent, the first five
    // lookups succeed, missingName becomes sideBarDivider, and the two later ids are skipped.
    missingId: {
      missingName = "nextButton";
      AppCompatTextView nextButton = rootView.findViewById(R.id.next_button);
      if (nextButton == null) {
        break missingId;
      }

      missingName = "nextButtonIcon";
      AppCompatImageView nextButtonIcon = rootView.findViewById(R.id.next_button_icon);
      if (nextButtonIcon == null) {
        break missingId;
      }

      missingName = "price";
      AppCompatTextView price = rootView.findViewById(R.id.price);
      if (price == null) {
        break missingId;
      }

      missingName = "raisedButtonBar";
      LinearLayout raisedButtonBar = rootView.findViewById(R.id.raised_button_bar);
      if (raisedButtonBar == null) {
        break missingId;
      }

      missingName = "sideBarDisclaimer";
      AppCompatTextView sideBarDisclaimer = rootView.findViewById(R.id.side_bar_disclaimer);
      if (sideBarDisclaimer == null) {
        break missingId;
      }

      missingName = "sideBarDivider";
      View sideBarDivider = rootView.findViewById(R.id.side_bar_divider);
      if (sideBarDivider == null) {
        break missingId;
      }

      missingName = "sideBarPricedetailscroll";
      // The ScrollView type is checked on assignment; another class under this id throws
      // ClassCastException rather than counting as missing.
      ScrollView sideBarPricedetailscroll = rootView.findViewById(R.id.side_bar_pricedetailscroll);
      if (sideBarPricedetailscroll == null) {
        break missingId;
      }

      missingName = "sideBarTotalprice";
      AppCompatTextView sideBarTotalprice = rootView.findViewById(R.id.side_bar_totalprice);
      if (sideBarTotalprice == null) {
        break missingId;
      }

      // All eight views are non-null here; the root must be a LinearLayout or this cast throws.
      return new RaisedButtonSideBarBinding((LinearLayout) rootView, nextButton, nextButtonIcon,
          price, raisedButtonBar, sideBarDisclaimer, sideBarDivider, sideBarPricedetailscroll,
          sideBarTotalprice);
    }
    // Only a break reaches this line, so the message names the failed field, for example Missing
    // required view with ID: sideBarTotalprice.
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
