/*
 * Binds the dfm_choose_tile layout: a LinearLayout root with four HtmlTextView children (action
 * button, action note, headline text, info text) and an AppCompatImageView headline icon. bind
 * checks the five IDs in a fixed order and builds the holder only when all five resolve, so each
 * public field is non-null for the life of the instance. Both inflate overloads funnel into bind,
 * so every path gets the same checks.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.cewefotowelt.R;

public final class DfmChooseTileBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final HtmlTextView tileActionButton;

  @NonNull
  public final HtmlTextView tileActionNote;

  @NonNull
  public final AppCompatImageView tileHeadlineIcon;

  @NonNull
  public final HtmlTextView tileHeadlineText;

  @NonNull
  public final HtmlTextView tileInfoText;

  private DfmChooseTileBinding(@NonNull LinearLayout rootView,
      @NonNull HtmlTextView tileActionButton, @NonNull HtmlTextView tileActionNote,
      @NonNull AppCompatImageView tileHeadlineIcon, @NonNull HtmlTextView tileHeadlineText,
      @NonNull HtmlTextView tileInfoText) {
    this.rootView = rootView;
    this.tileActionButton = tileActionButton;
    this.tileActionNote = tileActionNote;
    this.tileHeadlineIcon = tileHeadlineIcon;
    this.tileHeadlineText = tileHeadlineText;
    this.tileInfoText = tileInfoText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DfmChooseTileBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent there is nothing to create layout params from, and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DfmChooseTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that this method can add the view itself after
    // inflation. parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.dfm_choose_tile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DfmChooseTileBinding bind(@NonNull View rootView) {
    // Leaves the block with the name of the first missing view.
    String missingId;
    missingView: {
      // Order decides the error text: if both the button and the icon are missing, the message
      // names tileActionButton because it is checked first.
      missingId = "tileActionButton";
      HtmlTextView tileActionButton = rootView.findViewById(R.id.tile_action_button);
      if (tileActionButton == null) {
        break missingView;
      }

      missingId = "tileActionNote";
      HtmlTextView tileActionNote = rootView.findViewById(R.id.tile_action_note);
      if (tileActionNote == null) {
        break missingView;
      }

      missingId = "tileHeadlineIcon";
      AppCompatImageView tileHeadlineIcon = rootView.findViewById(R.id.tile_headline_icon);
      if (tileHeadlineIcon == null) {
        break missingView;
      }

      missingId = "tileHeadlineText";
      HtmlTextView tileHeadlineText = rootView.findViewById(R.id.tile_headline_text);
      if (tileHeadlineText == null) {
        break missingView;
      }

      missingId = "tileInfoText";
      HtmlTextView tileInfoText = rootView.findViewById(R.id.tile_info_text);
      if (tileInfoText == null) {
        break missingView;
      }

      // The root cast assumes the layout's top element is a LinearLayout; any other root type
      // throws ClassCastException here.
      return new DfmChooseTileBinding((LinearLayout) rootView, tileActionButton, tileActionNote,
          tileHeadlineIcon, tileHeadlineText, tileInfoText);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
