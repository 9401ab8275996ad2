package de.brilaro.cewe.wdyppm.v1;

/**
 * Area ids, or their beginnings, that products give to special areas.
 */
public final class UID {

    /**
     * Beginning of the ids of the areas that hold a handwritten signature.
     */
    public static final String SIGNATURE_TEXT = "signature_text";

    /**
     * Id of the user's area on a stamp.
     */
    public static final String STAMP_USERAREA = "stamp_userarea";

    private UID() {
    }
}
