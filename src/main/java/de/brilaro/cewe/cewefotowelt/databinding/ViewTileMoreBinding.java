/*
 * Binds the tile layout and holds its ViewResourceImage, three HtmlTextViews and a set of plain
 * View references. Both inflate overloads end in bind, which resolves the IDs in order and throws
 * on the first missing required view. viewTileMoreRightPadding and viewTileMoreTextColumn are
 * never checked and are stored as found, so callers must test them for null. The other eleven
 * references are non-null once bind returns. The root is kept as a plain View and is never cast.
 */
package de.brilaro.cewe.cewefotowelt.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.ui.views.HtmlTextView;
import de.brilaro.cewe.cewefotowelt.R;
import de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views.ViewResourceImage;

public final class ViewTileMoreBinding implements ViewBinding {
  /**
   * Stored uncast, so bind accepts a root of any view type.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final View divider;

  @NonNull
  public final View viewTileMoreBottomPadding;

  @NonNull
  public final ViewResourceImage viewTileMoreImage;

  @NonNull
  public final View viewTileMoreImageColumn;

  @NonNull
  public final View viewTileMoreImageColumnSeparator;

  @NonNull
  public final HtmlTextView viewTileMoreLink;

  /**
   * Null when the tree has no view_tile_more_right_padding; bind never rejects its absence.
   */
  @Nullable
  public final View viewTileMoreRightPadding;

  @NonNull
  public final HtmlTextView viewTileMoreText;

  /**
   * Null when the tree has no view_tile_more_text_column; bind still succeeds without it.
   */
  @Nullable
  public final View viewTileMoreTextColumn;

  @NonNull
  public final View viewTileMoreTextSeparator;

  @NonNull
  public final HtmlTextView viewTileMoreTitle;

  @NonNull
  public final View viewTileMoreTitleRowSeparator;

  @NonNull
  public final View viewTileMoreUpperleftPadding;

  /**
   * The two optional arguments may be null; every other argument has already been null-checked by
   * bind.
   */
  private ViewTileMoreBinding(@NonNull View rootView, @NonNull View divider,
      @NonNull View viewTileMoreBottomPadding, @NonNull ViewResourceImage viewTileMoreImage,
      @NonNull View viewTileMoreImageColumn, @NonNull View viewTileMoreImageColumnSeparator,
      @NonNull HtmlTextView viewTileMoreLink, @Nullable View viewTileMoreRightPadding,
      @NonNull HtmlTextView viewTileMoreText, @Nullable View viewTileMoreTextColumn,
      @NonNull View viewTileMoreTextSeparator, @NonNull HtmlTextView viewTileMoreTitle,
      @NonNull View viewTileMoreTitleRowSeparator, @NonNull View viewTileMoreUpperleftPadding) {
    this.rootView = rootView;
    this.divider = divider;
    this.viewTileMoreBottomPadding = viewTileMoreBottomPadding;
    this.viewTileMoreImage = viewTileMoreImage;
    this.viewTileMoreImageColumn = viewTileMoreImageColumn;
    this.viewTileMoreImageColumnSeparator = viewTileMoreImageColumnSeparator;
    this.viewTileMoreLink = viewTileMoreLink;
    this.viewTileMoreRightPadding = viewTileMoreRightPadding;
    this.viewTileMoreText = viewTileMoreText;
    this.viewTileMoreTextColumn = viewTileMoreTextColumn;
    this.viewTileMoreTextSeparator = viewTileMoreTextSeparator;
    this.viewTileMoreTitle = viewTileMoreTitle;
    this.viewTileMoreTitleRowSeparator = viewTileMoreTitleRowSeparator;
    this.viewTileMoreUpperleftPadding = viewTileMoreUpperleftPadding;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewTileMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent supplies LayoutParams only, and the root is added here, so attachToParent true needs a
   * non-null parent.
   */
  @NonNull
  public static ViewTileMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_tile_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Thirteen lookups run in field order. Eleven of them break to the throw on null, and two are
   * stored unchecked, so an absent optional view never stops the sequence.
   */
  @NonNull
  public static ViewTileMoreBinding bind(@NonNull View rootView) {
    int id;
    String missingId;
    missingId: {
      id = R.id.divider;
      missingId = "divider";
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.view_tile_more_bottom_padding;
      missingId = "viewTileMoreBottomPadding";
      View viewTileMoreBottomPadding = rootView.findViewById(id);
      if (viewTileMoreBottomPadding == null) {
        break missingId;
      }

      id = R.id.view_tile_more_image;
      missingId = "viewTileMoreImage";
      ViewResourceImage viewTileMoreImage = (ViewResourceImage) rootView.findViewById(id);
      if (viewTileMoreImage == null) {
        break missingId;
      }

      id = R.id.view_tile_more_image_column;
      missingId = "viewTileMoreImageColumn";
      View viewTileMoreImageColumn = rootView.findViewById(id);
      if (viewTileMoreImageColumn == null) {
        break missingId;
      }

      id = R.id.view_tile_more_image_column_separator;
      missingId = "viewTileMoreImageColumnSeparator";
      View viewTileMoreImageColumnSeparator = rootView.findViewById(id);
      if (viewTileMoreImageColumnSeparator == null) {
        break missingId;
      }

      id = R.id.view_tile_more_link;
      missingId = "viewTileMoreLink";
      HtmlTextView viewTileMoreLink = (HtmlTextView) rootView.findViewById(id);
      if (viewTileMoreLink == null) {
        break missingId;
      }

      // Optional: may be absent in some layout variants
      id = R.id.view_tile_more_right_padding;
      // Stored as found, possibly null. No break follows, and missingId keeps "viewTileMoreLink"
      // until the next required lookup overwrites it.
      View viewTileMoreRightPadding = rootView.findViewById(id);

      id = R.id.view_tile_more_text;
      missingId = "viewTileMoreText";
      HtmlTextView viewTileMoreText = (HtmlTextView) rootView.findViewById(id);
      if (viewTileMoreText == null) {
        break missingId;
      }

      // Optional: may be absent in some layout variants
      id = R.id.view_tile_more_text_column;
      // Handled the same way. A tree with all eleven required IDs and neither optional one still
      // yields a holder, with both optional fields null.
      View viewTileMoreTextColumn = rootView.findViewById(id);

      id = R.id.view_tile_more_text_separator;
      missingId = "viewTileMoreTextSeparator";
      View viewTileMoreTextSeparator = rootView.findViewById(id);
      if (viewTileMoreTextSeparator == null) {
        break missingId;
      }

      id = R.id.view_tile_more_title;
      missingId = "viewTileMoreTitle";
      HtmlTextView viewTileMoreTitle = (HtmlTextView) rootView.findViewById(id);
      if (viewTileMoreTitle == null) {
        break missingId;
      }

      id = R.id.view_tile_more_title_row_separator;
      missingId = "viewTileMoreTitleRowSeparator";
      View viewTileMoreTitleRowSeparator = rootView.findViewById(id);
      if (viewTileMoreTitleRowSeparator == null) {
        break missingId;
      }

      id = R.id.view_tile_more_upperleft_padding;
      missingId = "viewTileMoreUpperleftPadding";
      View viewTileMoreUpperleftPadding = rootView.findViewById(id);
      if (viewTileMoreUpperleftPadding == null) {
        break missingId;
      }

      // rootView goes in without a cast, so the root itself cannot make bind fail; only a missing
      // or mistyped child can.
      return new ViewTileMoreBinding(rootView, divider, viewTileMoreBottomPadding,
          viewTileMoreImage, viewTileMoreImageColumn, viewTileMoreImageColumnSeparator,
          viewTileMoreLink, viewTileMoreRightPadding, viewTileMoreText, viewTileMoreTextColumn,
          viewTileMoreTextSeparator, viewTileMoreTitle, viewTileMoreTitleRowSeparator,
          viewTileMoreUpperleftPadding);
    }
    // Reached only through a break from a required lookup; missingId always names a required
    // field, never an optional one.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
