/*
 * Binds one position row of the order-status table: a TableRow holding text views for the position
 * number, a multiplicator and a description. Inflate builds the row and passes it to bind. bind
 * finds the three text views and a TableRow field, and throws on the first one absent. The
 * TableRow root fits a TableLayout parent such as XtciorderstatusBinding's xosBodyPositions.
 */
package de.brilaro.cewe.applib.core.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;

import de.brilaro.cewe.applib.core.R;

public final class XtciorderstatusPositionBinding implements ViewBinding {
  @NonNull
  private final TableRow rootView;

  @NonNull
  public final AppCompatTextView xosPositionDescription;

  @NonNull
  public final AppCompatTextView xosPositionMultiplicator;

  @NonNull
  public final AppCompatTextView xosPositionNumber;

  /**
   * If the root row itself carries this ID, findViewById returns the root. This field and
   * getRoot() then refer to the same TableRow.
   */
  @NonNull
  public final TableRow xtciOrderContentInfo;

  private XtciorderstatusPositionBinding(@NonNull TableRow rootView,
      @NonNull AppCompatTextView xosPositionDescription,
      @NonNull AppCompatTextView xosPositionMultiplicator,
      @NonNull AppCompatTextView xosPositionNumber, @NonNull TableRow xtciOrderContentInfo) {
    this.rootView = rootView;
    this.xosPositionDescription = xosPositionDescription;
    this.xosPositionMultiplicator = xosPositionMultiplicator;
    this.xosPositionNumber = xosPositionNumber;
    this.xtciOrderContentInfo = xtciOrderContentInfo;
  }

  @Override
  @NonNull
  public TableRow getRoot() {
    return rootView;
  }

  @NonNull
  public static XtciorderstatusPositionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static XtciorderstatusPositionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With a TableLayout as parent, the inflater can create the row's layout params without
    // attaching it. A true attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.xtciorderstatus_position, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static XtciorderstatusPositionBinding bind(@NonNull View rootView) {
    // The four lookups run in a fixed order, and missingId holds the name of the current one. The
    // exception therefore reports only the first view missing; for example, "xosPositionNumber" if
    // the description and multiplicator resolve but the number does not.
    String missingId;
    missingId: {
      missingId = "xosPositionDescription";
      AppCompatTextView xosPositionDescription = rootView.findViewById(R.id.xos_position_description);
      if (xosPositionDescription == null) {
        break missingId;
      }

      missingId = "xosPositionMultiplicator";
      AppCompatTextView xosPositionMultiplicator = rootView.findViewById(R.id.xos_position_multiplicator);
      if (xosPositionMultiplicator == null) {
        break missingId;
      }

      missingId = "xosPositionNumber";
      AppCompatTextView xosPositionNumber = rootView.findViewById(R.id.xos_position_number);
      if (xosPositionNumber == null) {
        break missingId;
      }

      missingId = "xtciOrderContentInfo";
      TableRow xtciOrderContentInfo = rootView.findViewById(R.id.xtci_order_content_info);
      if (xtciOrderContentInfo == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a TableRow.
      return new XtciorderstatusPositionBinding((TableRow) rootView, xosPositionDescription,
          xosPositionMultiplicator, xosPositionNumber, xtciOrderContentInfo);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
