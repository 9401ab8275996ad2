/*
 * Binds the start_scrollview_and_content layout: a RelativeLayout root holding a brand flag
 * ImageView, a LinearLayout content container, a RelativeLayout content frame, a FixedScrollView
 * and a ProgressBar named waiting. bind checks the five IDs in declaration order and throws on the
 * first one absent, so a returned instance always has every field set. Whether inflated here or
 * passed in, the root goes through the same lookups and the same cast.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.brilaro.android.views.scrollviews.FixedScrollView;
import de.brilaro.cewe.cewefotowelt.R;

public final class StartScrollviewAndContentBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView ceweBrandFlag;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final RelativeLayout contentFrame;

  @NonNull
  public final FixedScrollView scrollview;

  @NonNull
  public final ProgressBar waiting;

  private StartScrollviewAndContentBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView ceweBrandFlag, @NonNull LinearLayout content,
      @NonNull RelativeLayout contentFrame, @NonNull FixedScrollView scrollview,
      @NonNull ProgressBar waiting) {
    this.rootView = rootView;
    this.ceweBrandFlag = ceweBrandFlag;
    this.content = content;
    this.contentFrame = contentFrame;
    this.scrollview = scrollview;
    this.waiting = waiting;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StartScrollviewAndContentBinding inflate(@NonNull LayoutInflater inflater) {
    // Returns a detached root with no parent-based layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StartScrollviewAndContentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false for attachToRoot keeps the returned view as the layout's root rather than
    // parent, which bind needs for its cast. Adding the view happens below.
    View root = inflater.inflate(R.layout.start_scrollview_and_content, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StartScrollviewAndContentBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first missing view.
    String missingId;
    missingView: {
      missingId = "ceweBrandFlag";
      ImageView ceweBrandFlag = rootView.findViewById(R.id.cewe_brand_flag);
      if (ceweBrandFlag == null) {
        break missingView;
      }

      missingId = "content";
      LinearLayout content = rootView.findViewById(R.id.content);
      if (content == null) {
        break missingView;
      }

      missingId = "contentFrame";
      // contentFrame is a RelativeLayout like the root. If the root itself carries this ID,
      // findViewById returns the root and the two references are the same object.
      RelativeLayout contentFrame = rootView.findViewById(R.id.content_frame);
      if (contentFrame == null) {
        break missingView;
      }

      missingId = "scrollview";
      FixedScrollView scrollview = rootView.findViewById(R.id.scrollview);
      if (scrollview == null) {
        break missingView;
      }

      missingId = "waiting";
      ProgressBar waiting = rootView.findViewById(R.id.waiting);
      if (waiting == null) {
        break missingView;
      }

      // The root cast throws ClassCastException if the top element is not a RelativeLayout.
      return new StartScrollviewAndContentBinding((RelativeLayout) rootView, ceweBrandFlag, content,
          contentFrame, scrollview, waiting);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
