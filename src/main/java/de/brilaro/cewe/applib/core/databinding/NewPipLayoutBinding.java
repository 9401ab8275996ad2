/*
 * Wraps an inflated layout and exposes its child views as typed final fields, so callers reach
 * each view without their own lookups. Either inflate builds the view tree from the layout
 * resource and hands its root to bind, or a caller passes an already inflated root to bind
 * directly. bind looks up every child by resource ID. It stops at the first required child that is
 * absent and throws; otherwise it casts the root to ConstraintLayout and stores everything in one
 * immutable instance. Three views may be absent and are then stored as null.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import de.brilaro.cewe.applib.core.R;
import de.brilaro.cewe.applib.core.ui.views.raisedbuttonbottombar.ViewExtendedRaisedButtonBottomBar;

public final class NewPipLayoutBinding implements ViewBinding {
  /**
   * The layout's top-level view, returned by getRoot and kept private so callers go through the
   * ViewBinding accessor.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ViewExtendedRaisedButtonBottomBar newPipBottombar;

  @NonNull
  public final ConstraintLayout newPipContent;

  @NonNull
  public final AppCompatTextView newPipDeliveryTime;

  @NonNull
  public final AppCompatTextView newPipHeadline;

  @NonNull
  public final AppCompatTextView newPipInfotext;

  @NonNull
  public final AppCompatTextView newPipKeyPoints;

  @NonNull
  public final LinearLayoutCompat newPipScrollContent;

  @NonNull
  public final ScrollView newPipScrollview;

  /**
   * Null whenever the root holds no view with this ID, so callers must test it before use.
   */
  @Nullable
  public final ListView newPipSlidesSideview;

  /**
   * Nullable in the same way as the side list; holds null if the lookup found nothing.
   */
  @Nullable
  public final ViewPager newPipSlideshow;

  @Nullable
  public final TabLayout newPipSlideshowIndicators;

  @NonNull
  public final AppCompatTextView newPipSubtitle;

  private NewPipLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ViewExtendedRaisedButtonBottomBar newPipBottombar,
      @NonNull ConstraintLayout newPipContent, @NonNull AppCompatTextView newPipDeliveryTime,
      @NonNull AppCompatTextView newPipHeadline, @NonNull AppCompatTextView newPipInfotext,
      @NonNull AppCompatTextView newPipKeyPoints,
      @NonNull LinearLayoutCompat newPipScrollContent, @NonNull ScrollView newPipScrollview,
      @Nullable ListView newPipSlidesSideview, @Nullable ViewPager newPipSlideshow,
      @Nullable TabLayout newPipSlideshowIndicators, @NonNull AppCompatTextView newPipSubtitle) {
    this.rootView = rootView;
    this.newPipBottombar = newPipBottombar;
    this.newPipContent = newPipContent;
    this.newPipDeliveryTime = newPipDeliveryTime;
    this.newPipHeadline = newPipHeadline;
    this.newPipInfotext = newPipInfotext;
    this.newPipKeyPoints = newPipKeyPoints;
    this.newPipScrollContent = newPipScrollContent;
    this.newPipScrollview = newPipScrollview;
    this.newPipSlidesSideview = newPipSlidesSideview;
    this.newPipSlideshow = newPipSlideshow;
    this.newPipSlideshowIndicators = newPipSlideshowIndicators;
    this.newPipSubtitle = newPipSubtitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewPipLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout parameters from a container and stays
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NewPipLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build matching layout parameters; attaching
    // here would make inflate return the parent instead of the layout root that bind needs.
    View root = inflater.inflate(R.layout.new_pip_layout, parent, false);
    // Attaching is done by hand afterwards; with attachToParent true the parent must be non-null,
    // or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each child in the declared order, and the first required child that is missing
   * decides the error message: if both headline and subtitle are absent, only newPipHeadline is
   * reported.
   */
  @NonNull
  public static NewPipLayoutBinding bind(@NonNull View rootView) {
    // Slides sideview, slideshow and indicators are optional and not checked for null.
    String missingId;
    // The labeled block lets each failed check jump straight to the throw below while missingId
    // still names the view just tried.
    missingId: {
      missingId = "newPipBottombar";
      ViewExtendedRaisedButtonBottomBar newPipBottombar = rootView.findViewById(R.id.new_pip_bottombar);
      if (newPipBottombar == null) {
        break missingId;
      }

      missingId = "newPipContent";
      ConstraintLayout newPipContent = rootView.findViewById(R.id.new_pip_content);
      if (newPipContent == null) {
        break missingId;
      }

      missingId = "newPipDeliveryTime";
      AppCompatTextView newPipDeliveryTime = rootView.findViewById(R.id.new_pip_delivery_time);
      if (newPipDeliveryTime == null) {
        break missingId;
      }

      missingId = "newPipHeadline";
      AppCompatTextView newPipHeadline = rootView.findViewById(R.id.new_pip_headline);
      if (newPipHeadline == null) {
        break missingId;
      }

      missingId = "newPipInfotext";
      AppCompatTextView newPipInfotext = rootView.findViewById(R.id.new_pip_infotext);
      if (newPipInfotext == null) {
        break missingId;
      }

      missingId = "newPipKeyPoints";
      AppCompatTextView newPipKeyPoints = rootView.findViewById(R.id.new_pip_key_points);
      if (newPipKeyPoints == null) {
        break missingId;
      }

      missingId = "newPipScrollContent";
      LinearLayoutCompat newPipScrollContent = rootView.findViewById(R.id.new_pip_scroll_content);
      if (newPipScrollContent == null) {
        break missingId;
      }

      missingId = "newPipScrollview";
      ScrollView newPipScrollview = rootView.findViewById(R.id.new_pip_scrollview);
      if (newPipScrollview == null) {
        break missingId;
      }

      // No check follows, so a missing side list yields null and binding continues to the
      // subtitle.
      ListView newPipSlidesSideview = rootView.findViewById(R.id.new_pip_slides_sideview);

      ViewPager newPipSlideshow = rootView.findViewById(R.id.new_pip_slideshow);

      TabLayout newPipSlideshowIndicators = rootView.findViewById(R.id.new_pip_slideshow_indicators);

      missingId = "newPipSubtitle";
      AppCompatTextView newPipSubtitle = rootView.findViewById(R.id.new_pip_subtitle);
      if (newPipSubtitle == null) {
        break missingId;
      }

      // Reached only when all nine required views were found; the root must be a ConstraintLayout
      // or the cast throws ClassCastException.
      return new NewPipLayoutBinding((ConstraintLayout) rootView, newPipBottombar, newPipContent,
          newPipDeliveryTime, newPipHeadline, newPipInfotext, newPipKeyPoints, newPipScrollContent,
          newPipScrollview, newPipSlidesSideview, newPipSlideshow, newPipSlideshowIndicators,
          newPipSubtitle);
    }
    // Only reachable through a break; for example, a root without new_pip_content gives "Missing
    // required view with ID: newPipContent".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
