package de.brilaro.cewe.applib.core.ui.task.locfinder;

import android.view.View;

import de.brilaro.cewe.xtci.model.StoreLocation;

/**
 * The button of a finder's extra view was pressed for the store shown in it.
 */
public interface ExtraViewButtonClickListener {
    void onClick(View v, StoreLocation selectedStore);
}
