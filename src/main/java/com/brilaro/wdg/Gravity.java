package com.brilaro.wdg;

import java.util.EnumSet;

/**
 * Where content sits inside a larger frame; combined in an EnumSet. Without a horizontal flag
 * content sits left, without a vertical flag at the top.
 */
public enum Gravity {
    LEFT, RIGHT, TOP, BOTTOM, CENTER_HORIZONTAL, CENTER_VERTICAL;

    public static EnumSet<Gravity> CENTER() {
        return EnumSet.of(CENTER_HORIZONTAL, CENTER_VERTICAL);
    }

    public static EnumSet<Gravity> CENTER_BOTTOM() {
        return EnumSet.of(CENTER_HORIZONTAL, BOTTOM);
    }

    /**
     * The offset at which an extent of size inner is placed inside outer along one axis.
     */
    static float offset(EnumSet<Gravity> gravity, boolean horizontal, float outer, float inner) {
        if (gravity.contains(horizontal ? CENTER_HORIZONTAL : CENTER_VERTICAL)) {
            return (outer - inner) / 2f;
        }
        if (gravity.contains(horizontal ? RIGHT : BOTTOM)) {
            return outer - inner;
        }
        return 0;
    }
}
