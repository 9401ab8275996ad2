package de.brilaro.cewe.wdyppm.v1;

import std.datasource.abstractions.dao.Id;

/**
 * A background that the production prints from its own stock: the background's id (its last
 * path segment is the number the production knows it by) and how it is laid out.
 */
public class AreaProductionBackground extends AreaAbstraction {

    private static final String KEY_ALIGNMENT = "alignment";
    private static final String KEY_ROTATION = "rotation";
    private static final String KEY_FADING = "fading";
    private static final String KEY_HUE = "hue";

    AreaProductionBackground(Area area) {
        super(area);
    }

    /**
     * @return the background, or null if none is set
     */
    public Id getBackground() {
        return parseId(mArea.content);
    }

    public void setBackground(Id background) {
        mArea.content = toJson(background);
    }

    public BackgroundAlignment getAlignment() {
        String a = mArea.getSetting(KEY_ALIGNMENT);
        return a == null ? null : BackgroundAlignment.valueOf(a);
    }

    public void setAlignment(BackgroundAlignment alignment) {
        mArea.setSetting(KEY_ALIGNMENT, alignment == null ? null : alignment.name());
    }

    public BackgroundRotation getRotation() {
        String r = mArea.getSetting(KEY_ROTATION);
        return r == null ? null : BackgroundRotation.valueOf(r);
    }

    public void setRotation(BackgroundRotation rotation) {
        mArea.setSetting(KEY_ROTATION, rotation == null ? null : rotation.name());
    }

    public BackgroundFading getMulticolorFading() {
        String f = mArea.getSetting(KEY_FADING);
        return f == null ? null : BackgroundFading.valueOf(f);
    }

    public void setMulticolorFading(BackgroundFading fading) {
        mArea.setSetting(KEY_FADING, fading == null ? null : fading.name());
    }

    public BackgroundHue getMulticolorHue() {
        String h = mArea.getSetting(KEY_HUE);
        return h == null ? null : BackgroundHue.valueOf(h);
    }

    public void setMulticolorHue(BackgroundHue hue) {
        mArea.setSetting(KEY_HUE, hue == null ? null : hue.name());
    }
}
