/*
 * Gives typed access to the raise_button_bottom_bar_ext layout, whose root is a LinearLayout with
 * seven looked-up views under it. inflate turns the layout into views and passes the root to bind,
 * which searches for each id in field order and builds the binding only when all seven resolve.
 * The fields are final and set once in the private constructor, so they keep pointing at the views
 * found at bind time.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class RaiseButtonBottomBarExtBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView bottomBarInfoIcon;

  /**
   * Typed as a ConstraintLayout, unlike the AppCompatTextView of the same name in
   * RaisedButtonBottomBarBinding, so code shared by the two bars cannot treat this field as text.
   */
  @NonNull
  public final ConstraintLayout nextButton;

  @NonNull
  public final AppCompatTextView nextButtonBigText;

  @NonNull
  public final AppCompatImageView nextButtonIcon;

  @NonNull
  public final AppCompatTextView nextButtonSmallText;

  @NonNull
  public final AppCompatTextView price;

  /**
   * Found by id under the root. findViewById also matches the view it is called on, so this may be
   * the root itself if the layout gives the root this id.
   */
  @NonNull
  public final LinearLayout raisedButtonBar;

  private RaiseButtonBottomBarExtBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView bottomBarInfoIcon, @NonNull ConstraintLayout nextButton,
      @NonNull AppCompatTextView nextButtonBigText, @NonNull AppCompatImageView nextButtonIcon,
      @NonNull AppCompatTextView nextButtonSmallText, @NonNull AppCompatTextView price,
      @NonNull LinearLayout raisedButtonBar) {
    this.rootView = rootView;
    this.bottomBarInfoIcon = bottomBarInfoIcon;
    this.nextButton = nextButton;
    this.nextButtonBigText = nextButtonBigText;
    this.nextButtonIcon = nextButtonIcon;
    this.nextButtonSmallText = nextButtonSmallText;
    this.price = price;
    this.raisedButtonBar = raisedButtonBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent: the root is left unattached and receives no layout parameters from a
   * container.
   */
  @NonNull
  public static RaiseButtonBottomBarExtBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches the root itself; addView does that afterwards, so the inflated root,
   * not the parent, reaches bind. A non-null parent is required when attachToParent is true.
   */
  @NonNull
  public static RaiseButtonBottomBarExtBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.raise_button_bottom_bar_ext, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RaiseButtonBottomBarExtBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    String missingName;
    // If next_button_icon is absent, bottomBarInfoIcon, nextButton and nextButtonBigText are
    // found, missingName becomes nextButtonIcon, and the break skips the remaining three lookups.
    missingId: {
      missingName = "bottomBarInfoIcon";
      AppCompatImageView bottomBarInfoIcon = rootView.findViewById(R.id.bottom_bar_info_icon);
      if (bottomBarInfoIcon == null) {
        break missingId;
      }

      missingName = "nextButton";
      // The declared type is checked on assignment, so a next_button id on a view that is not a
      // ConstraintLayout throws ClassCastException instead of being reported as missing.
      ConstraintLayout nextButton = rootView.findViewById(R.id.next_button);
      if (nextButton == null) {
        break missingId;
      }

      missingName = "nextButtonBigText";
      AppCompatTextView nextButtonBigText = rootView.findViewById(R.id.next_button_big_text);
      if (nextButtonBigText == null) {
        break missingId;
      }

      missingName = "nextButtonIcon";
      AppCompatImageView nextButtonIcon = rootView.findViewById(R.id.next_button_icon);
      if (nextButtonIcon == null) {
        break missingId;
      }

      missingName = "nextButtonSmallText";
      AppCompatTextView nextButtonSmallText = rootView.findViewById(R.id.next_button_small_text);
      if (nextButtonSmallText == null) {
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

      // Runs only after all seven lookups succeed; a root that is not a LinearLayout fails on this
      // cast.
      return new RaiseButtonBottomBarExtBinding((LinearLayout) rootView, bottomBarInfoIcon,
          nextButton, nextButtonBigText, nextButtonIcon, nextButtonSmallText, price,
          raisedButtonBar);
    }
    // Reached only through a break, so the message always names the field that was being looked
    // up, for example Missing required view with ID: price.
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
