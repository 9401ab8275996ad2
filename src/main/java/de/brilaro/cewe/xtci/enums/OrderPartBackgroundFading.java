package de.brilaro.cewe.xtci.enums;

/**
 * Fading level of a background image in a production order part: none, light, strong.
 */
public enum OrderPartBackgroundFading {
    F0(0),
    F1(1),
    F2(2);

    private final int mLevel;

    OrderPartBackgroundFading(int level) {
        mLevel = level;
    }

    public int getLevel() {
        return mLevel;
    }
}
