/*
 * Wraps the advertisement layout, whose LinearLayout root holds a content container, an image and
 * a toolbar, each exposed as a final field. Either inflate overload builds the view tree from
 * R.layout.advertisement_cmp_layout and passes its root to bind. bind finds each child by ID and
 * creates the instance. bind can also be called directly on a view that was already inflated from
 * this layout.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class AdvertisementCmpLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout content;

  @NonNull
  public final ImageView img1;

  @NonNull
  public final Toolbar toolbar;

  private AdvertisementCmpLayoutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout content,
      @NonNull ImageView img1, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.content = content;
    this.img1 = img1;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AdvertisementCmpLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AdvertisementCmpLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than the parent, and bind
    // needs that root. A parent, if given, still supplies the layout params.
    View root = inflater.inflate(R.layout.advertisement_cmp_layout, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must not be null, or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AdvertisementCmpLayoutBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is named in the exception.
    String missingId;
    missingId: {
      missingId = "content";
      LinearLayout content = rootView.findViewById(R.id.content);
      if (content == null) {
        break missingId;
      }

      missingId = "img1";
      ImageView img1 = rootView.findViewById(R.id.img1);
      if (img1 == null) {
        break missingId;
      }

      missingId = "toolbar";
      Toolbar toolbar = rootView.findViewById(R.id.toolbar);
      if (toolbar == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, even if every ID was
      // found.
      return new AdvertisementCmpLayoutBinding((LinearLayout) rootView, content, img1, toolbar);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
