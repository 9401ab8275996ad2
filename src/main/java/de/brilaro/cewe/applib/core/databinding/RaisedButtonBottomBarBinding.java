/*
 * Binds the raised_button_bottom_bar layout. The inflate methods build the views from the layout
 * and pass the LinearLayout root to bind. bind looks up six child ids in field order and hands
 * them to the private constructor only when every one was found, so the final public fields are
 * never null.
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
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class RaisedButtonBottomBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView bottomBarInfoIcon;

  @NonNull
  public final LinearLayout bottomBarInfoPart;

  /**
   * An AppCompatTextView here, while RaiseButtonBottomBarExtBinding types its nextButton as a
   * ConstraintLayout, so the two bindings cannot be used interchangeably.
   */
  @NonNull
  public final AppCompatTextView nextButton;

  @NonNull
  public final AppCompatImageView nextButtonIcon;

  @NonNull
  public final AppCompatTextView price;

  @NonNull
  public final LinearLayout raisedButtonBar;

  private RaisedButtonBottomBarBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView bottomBarInfoIcon, @NonNull LinearLayout bottomBarInfoPart,
      @NonNull AppCompatTextView nextButton, @NonNull AppCompatImageView nextButtonIcon,
      @NonNull AppCompatTextView price, @NonNull LinearLayout raisedButtonBar) {
    this.rootView = rootView;
    this.bottomBarInfoIcon = bottomBarInfoIcon;
    this.bottomBarInfoPart = bottomBarInfoPart;
    this.nextButton = nextButton;
    this.nextButtonIcon = nextButtonIcon;
    this.price = price;
    this.raisedButtonBar = raisedButtonBar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Leaves the root detached and without layout parameters from a container; the caller attaches
   * getRoot where needed.
   */
  @NonNull
  public static RaisedButtonBottomBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent is used for layout parameters, and attaching is done by addView afterwards so that bind
   * gets the layout's root. With attachToParent true, parent must be non-null.
   */
  @NonNull
  public static RaisedButtonBottomBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.raised_button_bottom_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RaisedButtonBottomBarBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    String missingName;
    // The first missing id stops the search. If price is absent, the four earlier lookups succeed,
    // missingName is price, and raised_button_bar is never searched for.
    missingId: {
      missingName = "bottomBarInfoIcon";
      AppCompatImageView bottomBarInfoIcon = rootView.findViewById(R.id.bottom_bar_info_icon);
      if (bottomBarInfoIcon == null) {
        break missingId;
      }

      missingName = "bottomBarInfoPart";
      // A view of another class under bottom_bar_info_part fails the LinearLayout check on
      // assignment with ClassCastException, not as a missing view.
      LinearLayout bottomBarInfoPart = rootView.findViewById(R.id.bottom_bar_info_part);
      if (bottomBarInfoPart == null) {
        break missingId;
      }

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

      // Reached only with all six views found; the root must be a LinearLayout or this cast
      // throws.
      return new RaisedButtonBottomBarBinding((LinearLayout) rootView, bottomBarInfoIcon,
          bottomBarInfoPart, nextButton, nextButtonIcon, price, raisedButtonBar);
    }
    // Only a break reaches this line, so missingName names the field that failed.
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
