package de.brilaro.cewe.prints;

/**
 * Instant prints made at a store's photo station; the store is kept in the project's index entry
 * (see CWProjectIndex#writeStoreLocation), and the order's code is entered at the station.
 */
public class CWProjectOMSPrints extends CWProjectAbstractPrints {

    /**
     * The kind id of these projects.
     */
    public static final String ID = "PHOTO_DESK_OMS";

    @Override
    public String getProjectModelKind() {
        return ID;
    }
}
