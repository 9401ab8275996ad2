/*
 * Binds the lottie_test layout, whose root is a LottieAnimationView, and resolves the view with ID
 * lottie_test into lottieTest. The root and lottieTest are kept in separate fields, one filled
 * from the argument and one from the ID lookup.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

import de.brilaro.cewe.cewefotowelt.R;

public final class LottieTestBinding {
  @NonNull
  private final LottieAnimationView rootView;

  @NonNull
  public final LottieAnimationView lottieTest;

  private LottieTestBinding(@NonNull LottieAnimationView rootView,
      @NonNull LottieAnimationView lottieTest) {
    this.rootView = rootView;
    this.lottieTest = lottieTest;
  }

  @NonNull
  public LottieAnimationView getRoot() {
    return rootView;
  }

  @NonNull
  public static LottieTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LottieTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.lottie_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LottieTestBinding bind(@NonNull View rootView) {
    // View.findViewById also checks the view it is called on, so if the root carries this ID,
    // lottieTest and the root are the same object.
    LottieAnimationView lottieTest = rootView.findViewById(R.id.lottie_test);
    if (lottieTest == null) {
      throw new NullPointerException("Missing required view with ID: ".concat("lottieTest"));
    }

    // The root cast throws ClassCastException if the layout's top element is some other view type.
    return new LottieTestBinding((LottieAnimationView) rootView, lottieTest);
  }
}
