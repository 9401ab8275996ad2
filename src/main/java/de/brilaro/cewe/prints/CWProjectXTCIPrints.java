package de.brilaro.cewe.prints;

/**
 * Prints made by the order service and sent to the customer.
 */
public class CWProjectXTCIPrints extends CWProjectAbstractPrints {

    /**
     * The kind id of these projects.
     */
    public static final String ID = "PHOTO_DESK_XTCI";

    @Override
    public String getProjectModelKind() {
        return ID;
    }
}
