package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.cewe.wdyppm.v1.border.BorderSettings;

/**
 * The border of a photo or graphic area.
 */
public class AreaBorder extends AreaAbstraction {

    private static final String KEY_BORDER = "border";

    AreaBorder(Area area) {
        super(area);
    }

    /**
     * @return the border, or null if the area has none
     */
    public BorderSettings getBorderSettings() {
        return BorderSettings.decode(mArea.getSetting(KEY_BORDER));
    }

    public void setBorderSettings(BorderSettings settings) {
        mArea.setSetting(KEY_BORDER, settings == null ? null : settings.encode());
    }
}
