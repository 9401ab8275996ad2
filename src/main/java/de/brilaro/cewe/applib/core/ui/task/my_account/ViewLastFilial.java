/*
 * Shows a store's name in bold above its flat address, both formatted by UtilStoreLocation, the
 * same way the finder's list and extra view show them.
 */
package de.brilaro.cewe.applib.core.ui.task.my_account;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.brilaro.cewe.applib.core.ui.task.locfinder.UtilStoreLocation;
import de.brilaro.cewe.xtci.model.StoreLocation;

/**
 * The store where the user last picked up an order: its name and address.
 */
public class ViewLastFilial extends LinearLayout {

    public ViewLastFilial(Context context, StoreLocation storeLocation) {
        super(context);
        setOrientation(VERTICAL);
        TextView name = new TextView(context);
        name.setTypeface(Typeface.DEFAULT_BOLD);
        name.setText(UtilStoreLocation.getNameFromStore(storeLocation));
        addView(name);
        TextView address = new TextView(context);
        address.setText(UtilStoreLocation.getFlatAddressFromStore(storeLocation));
        addView(address);
    }
}
