package de.brilaro.cewe.cewefotowelt.ui.task.startscreen_new.views;

import java.util.Arrays;

/**
 * Scroll positions a page comes to rest at, e.g. the top and the lower edge of the teaser.
 */
public class SnapLines {

    private final Mode mMode;
    private final int[] mLines;

    public SnapLines(Mode mode, int[] lines) {
        mMode = mode;
        mLines = lines.clone();
        Arrays.sort(mLines);
    }

    /**
     * @return the position the page snaps to from the scroll position; the position itself when
     * it lies outside the lines (0 and 400 with position 150 give 0, with 250 give 400, with 500
     * give 500)
     */
    public int snap(int position) {
        switch (mMode) {
            case MultiPairPairSnap:
            default:
                for (int i = 0; i + 1 < mLines.length; i++) {
                    final int low = mLines[i];
                    final int high = mLines[i + 1];
                    if (position > low && position < high) {
                        return position - low < high - position ? low : high;
                    }
                }
                return position;
        }
    }
}
