/*
 * Lays out the option tiles in a column that scrolls vertically, below the header and above the
 * footer. arrangeTiles first works out the usable width and how many tiles fit in a row. It then
 * either puts all tiles in one row that scrolls sideways or breaks them into rows of that many.
 */
package de.brilaro.cewe.applib.core.ui.task.assistent;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import de.brilaro.android.core.ui.UIProperties;

import java.util.List;

/**
 * The options of an assistant step in a column that scrolls vertically: the header, the tiles in
 * rows (or all in one row that scrolls sideways) and the footer.
 */
public class ViewProjectOptionsVertical extends AbsViewProjectOptions {

    /**
     * The smallest width of a tile when the number of columns follows the width.
     */
    private static final int MIN_TILE_WIDTH_DP = 140;

    public ViewProjectOptionsVertical(Context context, int columns, int width, int height) {
        super(context, columns, width, height);
    }

    @Override
    protected void arrangeTiles(List<View> tiles, boolean singleRow, View header, View footer) {
        // With no width given, the screen's width in pixels is used.
        final int width = mWidth > 0 ? mWidth : getResources().getDisplayMetrics().widthPixels;
        // Fixed columns win; otherwise the column count follows the width. For example, 1080 px
        // with 140 dp coming to 420 px gives 1080 / 420 = 2 per row. The max keeps at least one,
        // so the modulo below never divides by zero.
        final int perRow = mColumns > 0 ? mColumns : Math.max(1, width / UIProperties.dipToPix(MIN_TILE_WIDTH_DP));
        // For example, 1080 px over 2 per row gives tiles 540 px wide.
        final int tileWidth = getTileWidth(width, perRow);

        final ScrollView scroll = new ScrollView(getContext());
        final LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(column, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (header != null) {
            column.addView(header);
        }
        if (singleRow) {
            // Every tile keeps the computed width, so a long row runs past the screen and scrolls
            // sideways.
            final HorizontalScrollView rowScroll = new HorizontalScrollView(getContext());
            final LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            for (View tile : tiles) {
                row.addView(tile, new LinearLayout.LayoutParams(tileWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            rowScroll.addView(row);
            column.addView(rowScroll);
        } else {
            LinearLayout row = null;
            for (int i = 0; i < tiles.size(); i++) {
                // Index 0 always opens a row, so row is never null when a tile is added below.
                if (i % perRow == 0) {
                    row = new LinearLayout(getContext());
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    column.addView(row);
                }
                row.addView(tiles.get(i), new LinearLayout.LayoutParams(tileWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        if (footer != null) {
            column.addView(footer);
        }
        addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
