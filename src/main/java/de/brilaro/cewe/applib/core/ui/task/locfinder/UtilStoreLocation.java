/*
 * Helpers around StoreLocation values: reading the store saved in a project's data, keeping the
 * last chosen store in the UI controller's transient storage, and formatting a store for display.
 * Loading and saving pass the same key "last_dfm_store" and this class, so both address the same
 * entry.
 */
package de.brilaro.cewe.applib.core.ui.task.locfinder;

import android.content.Context;

import de.brilaro.android.core.ui.lifecycle.AbsUserInterfaceState;
import de.brilaro.android.core.ui.lifecycle.UIController;
import de.brilaro.cewe.project.CWProject;
import de.brilaro.cewe.project.CWProjectIndex;
import de.brilaro.cewe.xtci.model.StoreLocation;

import java.util.concurrent.ExecutionException;

import org.slf4j.LoggerFactory;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DataSource;

public class UtilStoreLocation{

    public static StoreLocation getStoreLocation(CWProject project){
        // Runs the project-index read at the Best isolation level; on failure the error is logged
        // as a warning and null is returned instead of throwing.
        Result result = project.getData().execute(DataSource.IsolationLevel.Best,
                CWProjectIndex::readStoreLocation);
        if (result.isOk()) {
            return (StoreLocation) result.get();
        }
        LoggerFactory.getLogger(UtilStoreLocation.class).warn("failed to read store location: ", ((DSErr) result.getErr()).asException());
        return null;
    }

    public static StoreLocation loadLastStoreLocation(Context context)
    {
        UIController uiController = de.brilaro.cewe.applib.core.ui.UIController.getInstance(context);
        try
        {
            // Blocks the calling thread until the stored value is available; interruption or a
            // failed load both give null. The raw Class cast only satisfies the generic parameter
            // type.
            return (StoreLocation) uiController.loadDataTransient("last_dfm_store",
                    (Class<? extends AbsUserInterfaceState>) (Class) UtilStoreLocation.class).get();
        }
        catch (InterruptedException | ExecutionException e)
        {
            return null;
        }
    }

    public static void saveLastStoreLocation(Context context, StoreLocation storeLocation)
    {
        UIController uiController = de.brilaro.cewe.applib.core.ui.UIController.getInstance(context);
        uiController.saveDataTransient("last_dfm_store",
                (Class<? extends AbsUserInterfaceState>) (Class) UtilStoreLocation.class, storeLocation);
    }

    public static String getNameFromStore(StoreLocation storeLocation){
        return storeLocation.getName().getValue();
    }

    public static String getFlatAddressFromStore(StoreLocation storeLocation){
        // Example: street "Main St 1", zip "12345", city "Town" gives "Main St 1\n12345 Town";
        // without a zip the city goes on its own line, "Main St 1\nTown". A null street with a zip
        // makes the result start with a newline.
        StringBuilder address = new StringBuilder();
        String street = storeLocation.getStreet().getValue();
        if (street != null)
            address.append(street);
        String zip = storeLocation.getZip().getValue();
        if (zip != null) {
            address.append("\n");
            address.append(zip);
        }
        String city = storeLocation.getCity().getValue();
        if (city != null) {
            if (zip != null) {
               address.append(" ");
            } else {
                address.append("\n");
            }
            address.append(city);
        }
        // Only the phone field itself may be null; street, zip and city fields must be non-null or
        // getValue throws.
        if (storeLocation.getPhone() != null && storeLocation.getPhone().getValue() != null) {
            address.append("\n");
            address.append(storeLocation.getPhone().getValue());
        }
        return address.toString();
    }
}
