/*
 * Gives typed access to a tile of four text views and an inner LinearLayout, all under a
 * LinearLayout root. Callers either inflate the layout or pass an inflated root to bind. bind
 * looks up the five children in declaration order and either builds one immutable binding or
 * throws a NullPointerException naming the first child it could not find.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class OrderSuccessTileInformationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView vcsDescriptionHeadline;

  @NonNull
  public final TextView vcsDescriptionMailText;

  @NonNull
  public final TextView vcsOrderNumberHeadline;

  @NonNull
  public final TextView vcsOrderNumberText;

  /**
   * A LinearLayout found by its own ID: it may sit anywhere under the root, or be the root itself
   * if the root carries that ID.
   */
  @NonNull
  public final LinearLayout vcsTileInformation;

  /**
   * Every argument is non-null because bind throws before calling the constructor whenever a
   * lookup fails.
   */
  private OrderSuccessTileInformationBinding(@NonNull LinearLayout rootView,
      @NonNull TextView vcsDescriptionHeadline, @NonNull TextView vcsDescriptionMailText,
      @NonNull TextView vcsOrderNumberHeadline, @NonNull TextView vcsOrderNumberText,
      @NonNull LinearLayout vcsTileInformation) {
    this.rootView = rootView;
    this.vcsDescriptionHeadline = vcsDescriptionHeadline;
    this.vcsDescriptionMailText = vcsDescriptionMailText;
    this.vcsOrderNumberHeadline = vcsOrderNumberHeadline;
    this.vcsOrderNumberText = vcsOrderNumberText;
    this.vcsTileInformation = vcsTileInformation;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OrderSuccessTileInformationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OrderSuccessTileInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root itself rather than the parent, which bind
    // needs for its cast.
    View root = inflater.inflate(R.layout.order_success_tile_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups stop at the first failure, so later views are not searched; with the mail text and the
   * order number both missing, only vcsDescriptionMailText is named.
   */
  @NonNull
  public static OrderSuccessTileInformationBinding bind(@NonNull View rootView) {
    String missingId;
    missingId: {
      missingId = "vcsDescriptionHeadline";
      TextView vcsDescriptionHeadline = rootView.findViewById(R.id.vcs_description_headline);
      if (vcsDescriptionHeadline == null) {
        break missingId;
      }

      missingId = "vcsDescriptionMailText";
      TextView vcsDescriptionMailText = rootView.findViewById(R.id.vcs_description_mail_text);
      if (vcsDescriptionMailText == null) {
        break missingId;
      }

      missingId = "vcsOrderNumberHeadline";
      TextView vcsOrderNumberHeadline = rootView.findViewById(R.id.vcs_order_number_headline);
      if (vcsOrderNumberHeadline == null) {
        break missingId;
      }

      missingId = "vcsOrderNumberText";
      TextView vcsOrderNumberText = rootView.findViewById(R.id.vcs_order_number_text);
      if (vcsOrderNumberText == null) {
        break missingId;
      }

      missingId = "vcsTileInformation";
      LinearLayout vcsTileInformation = rootView.findViewById(R.id.vcs_tile_information);
      if (vcsTileInformation == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; any other type throws ClassCastException
      // rather than the missing-view error.
      return new OrderSuccessTileInformationBinding((LinearLayout) rootView, vcsDescriptionHeadline,
          vcsDescriptionMailText, vcsOrderNumberHeadline, vcsOrderNumberText, vcsTileInformation);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
