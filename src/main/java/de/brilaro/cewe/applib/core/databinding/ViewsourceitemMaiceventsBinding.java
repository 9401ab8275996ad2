/*
 * Binds a source-item card layout with an icon, an icon background, a name, a description and a
 * LinearLayout of previews. Each inflate overload builds the tree under a CardView root and passes
 * it to bind. bind resolves all six children in a fixed order and throws on the first absent one,
 * so a constructed binding never holds a null field. Callers reach the root through getRoot() and
 * the children through the public final fields.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class ViewsourceitemMaiceventsBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * If the root CardView itself carries the card ID, findViewById returns the root. In that case
   * card and getRoot() are the same view.
   */
  @NonNull
  public final CardView card;

  @NonNull
  public final ImageView iconBackground;

  @NonNull
  public final LinearLayout previews;

  @NonNull
  public final TextView sourceDescription;

  @NonNull
  public final ImageView sourceIcon;

  @NonNull
  public final TextView sourceName;

  private ViewsourceitemMaiceventsBinding(@NonNull CardView rootView, @NonNull CardView card,
      @NonNull ImageView iconBackground, @NonNull LinearLayout previews,
      @NonNull TextView sourceDescription, @NonNull ImageView sourceIcon,
      @NonNull TextView sourceName) {
    this.rootView = rootView;
    this.card = card;
    this.iconBackground = iconBackground;
    this.previews = previews;
    this.sourceDescription = sourceDescription;
    this.sourceIcon = sourceIcon;
    this.sourceName = sourceName;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewsourceitemMaiceventsBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false: no container supplies layout params and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewsourceitemMaiceventsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches, so the root is what gets bound. attachToParent then adds it by
    // hand, which requires a non-null parent.
    View root = inflater.inflate(R.layout.viewsourceitem_maicevents, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewsourceitemMaiceventsBinding bind(@NonNull View rootView) {
    // Before each of the six lookups, missingId takes the name of the view about to be searched.
    // The labeled break jumps straight to the throw. For example, if card and iconBackground
    // resolve but previews does not, the message ends in "previews".
    String missingId;
    missingId: {
      missingId = "card";
      CardView card = rootView.findViewById(R.id.card);
      if (card == null) {
        break missingId;
      }

      missingId = "iconBackground";
      ImageView iconBackground = rootView.findViewById(R.id.icon_background);
      if (iconBackground == null) {
        break missingId;
      }

      missingId = "previews";
      LinearLayout previews = rootView.findViewById(R.id.previews);
      if (previews == null) {
        break missingId;
      }

      missingId = "sourceDescription";
      TextView sourceDescription = rootView.findViewById(R.id.source_description);
      if (sourceDescription == null) {
        break missingId;
      }

      missingId = "sourceIcon";
      ImageView sourceIcon = rootView.findViewById(R.id.source_icon);
      if (sourceIcon == null) {
        break missingId;
      }

      missingId = "sourceName";
      TextView sourceName = rootView.findViewById(R.id.source_name);
      if (sourceName == null) {
        break missingId;
      }

      // The cast succeeds only if the tree's root is a CardView; otherwise it throws
      // ClassCastException.
      return new ViewsourceitemMaiceventsBinding((CardView) rootView, card, iconBackground,
          previews, sourceDescription, sourceIcon, sourceName);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
