package de.brilaro.cewe.ppm;

/**
 * Marks that give an area a special role beyond its type, kept in the area's AREA_SUBTYPE marker
 * set.
 */
public enum AreaSubType {
    /**
     * An image area showing the QR code that links to the video stored with the order.
     */
    QR_CODE_FOR_VIDEO_STORAGE
}
