/*
 * Binds a three-part layout, a RelativeLayout root holding FrameLayouts for header, content and
 * footer. bind resolves the frames in the order content, footer, header rather than their visual
 * order, so a layout missing both the content and header frames reports only "contentFrame". Both
 * inflate methods end in bind, and the private constructor only stores what bind found.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class HeaderContentFooterBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout contentFrame;

  @NonNull
  public final FrameLayout footerFrame;

  @NonNull
  public final FrameLayout headerFrame;

  private HeaderContentFooterBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout contentFrame, @NonNull FrameLayout footerFrame,
      @NonNull FrameLayout headerFrame) {
    this.rootView = rootView;
    this.contentFrame = contentFrame;
    this.footerFrame = footerFrame;
    this.headerFrame = headerFrame;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HeaderContentFooterBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means the root's layout_* attributes are dropped and the caller attaches the
    // returned root itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HeaderContentFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false gives correct layout params while still returning the
    // RelativeLayout root for bind.
    View root = inflater.inflate(R.layout.header_content_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HeaderContentFooterBinding bind(@NonNull View rootView) {
    // Breaks out of the block with the field name of the first missing view.
    String missingId;
    // e.g. when content_frame and footer_frame resolve but header_frame does not, missingId stays
    // "headerFrame" and that name ends the thrown message.
    missingId: {
      missingId = "contentFrame";
      FrameLayout contentFrame = rootView.findViewById(R.id.content_frame);
      if (contentFrame == null) {
        break missingId;
      }

      missingId = "footerFrame";
      FrameLayout footerFrame = rootView.findViewById(R.id.footer_frame);
      if (footerFrame == null) {
        break missingId;
      }

      missingId = "headerFrame";
      FrameLayout headerFrame = rootView.findViewById(R.id.header_frame);
      if (headerFrame == null) {
        break missingId;
      }

      // Reached only with all three frames found; a root that is not a RelativeLayout throws
      // ClassCastException here.
      return new HeaderContentFooterBinding((RelativeLayout) rootView, contentFrame, footerFrame,
          headerFrame);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
