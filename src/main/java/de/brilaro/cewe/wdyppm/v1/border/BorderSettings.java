package de.brilaro.cewe.wdyppm.v1.border;

/**
 * The border of an area. Each kind of border is a class that implements this; the area stores it
 * as the text that {@link #encode()} gives.
 */
public interface BorderSettings {

    /**
     * @return the border as text, starting with its kind and a ','
     */
    String encode();

    /**
     * @return the border that the text describes, or null for an unknown kind
     * @throws IllegalArgumentException for a known kind with values it can't read
     */
    static BorderSettings decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        if (encoded.startsWith(BorderColorStroke.KIND + ",")) {
            return BorderColorStroke.BorderSettingsColorStroke.decode(encoded);
        }
        return null;
    }
}
