/*
 * Binds the change-retailer screen. Its LinearLayout root holds a button text, a logo, partner
 * name and country texts, and three LinearLayout tables for countries, payment methods and
 * shipment methods, plus info texts for the last two. inflate loads R.layout.change_retailer and
 * hands the root to bind. bind resolves all nine children in alphabetical field order and builds
 * the binding only when every one is found.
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
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class ChangeRetailerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView changeRetailerButton;

  @NonNull
  public final LinearLayout countriesTable;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView partnerCountry;

  @NonNull
  public final TextView partnerName;

  @NonNull
  public final TextView payMethodsInfoText;

  @NonNull
  public final LinearLayout payMethodsTable;

  @NonNull
  public final TextView shipmentMethodsInfoText;

  @NonNull
  public final LinearLayout shipmentMethodsTable;

  /**
   * Takes the root plus the nine children in the order bind finds them. The constructor is
   * private, so bind is the only way to create a binding, and every argument is already checked
   * for null.
   */
  private ChangeRetailerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView changeRetailerButton, @NonNull LinearLayout countriesTable,
      @NonNull ImageView logo, @NonNull TextView partnerCountry, @NonNull TextView partnerName,
      @NonNull TextView payMethodsInfoText, @NonNull LinearLayout payMethodsTable,
      @NonNull TextView shipmentMethodsInfoText, @NonNull LinearLayout shipmentMethodsTable) {
    this.rootView = rootView;
    this.changeRetailerButton = changeRetailerButton;
    this.countriesTable = countriesTable;
    this.logo = logo;
    this.partnerCountry = partnerCountry;
    this.partnerName = partnerName;
    this.payMethodsInfoText = payMethodsInfoText;
    this.payMethodsTable = payMethodsTable;
    this.shipmentMethodsInfoText = shipmentMethodsInfoText;
    this.shipmentMethodsTable = shipmentMethodsTable;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangeRetailerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching; the caller decides where getRoot() goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChangeRetailerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view as the layout's root, which bind casts. Attaching, if
    // requested, happens separately.
    View root = inflater.inflate(R.layout.change_retailer, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, or addView throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangeRetailerBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is named in the exception.
    String missingId;
    missingId: {
      missingId = "changeRetailerButton";
      // Lookups run in this order and stop at the first null. If several views are missing, only
      // the earliest one is reported, and the later ones are never checked.
      TextView changeRetailerButton = rootView.findViewById(R.id.changeRetailerButton);
      if (changeRetailerButton == null) {
        break missingId;
      }

      missingId = "countriesTable";
      LinearLayout countriesTable = rootView.findViewById(R.id.countriesTable);
      if (countriesTable == null) {
        break missingId;
      }

      missingId = "logo";
      ImageView logo = rootView.findViewById(R.id.logo);
      if (logo == null) {
        break missingId;
      }

      missingId = "partnerCountry";
      TextView partnerCountry = rootView.findViewById(R.id.partnerCountry);
      if (partnerCountry == null) {
        break missingId;
      }

      missingId = "partnerName";
      TextView partnerName = rootView.findViewById(R.id.partnerName);
      if (partnerName == null) {
        break missingId;
      }

      missingId = "payMethodsInfoText";
      TextView payMethodsInfoText = rootView.findViewById(R.id.payMethodsInfoText);
      if (payMethodsInfoText == null) {
        break missingId;
      }

      missingId = "payMethodsTable";
      LinearLayout payMethodsTable = rootView.findViewById(R.id.payMethodsTable);
      if (payMethodsTable == null) {
        break missingId;
      }

      missingId = "shipmentMethodsInfoText";
      TextView shipmentMethodsInfoText = rootView.findViewById(R.id.shipmentMethodsInfoText);
      if (shipmentMethodsInfoText == null) {
        break missingId;
      }

      missingId = "shipmentMethodsTable";
      LinearLayout shipmentMethodsTable = rootView.findViewById(R.id.shipmentMethodsTable);
      if (shipmentMethodsTable == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeed. The root cast throws ClassCastException if
      // the layout root is not a LinearLayout.
      return new ChangeRetailerBinding((LinearLayout) rootView, changeRetailerButton,
          countriesTable, logo, partnerCountry, partnerName, payMethodsInfoText, payMethodsTable,
          shipmentMethodsInfoText, shipmentMethodsTable);
    }
    // missingId holds the name of the lookup that failed. For example, if the first six views are
    // found and the seventh is not, the message ends with "payMethodsTable".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
