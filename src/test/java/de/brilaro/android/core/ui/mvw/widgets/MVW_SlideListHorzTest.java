/*
 * Lays out a horizontal slide list over 20 fixed-width items in a 400 by 200 pixel frame and
 * checks which adapter positions have child views before and after item 10 is selected. Views
 * exist only for items in sight; selecting an item scrolls it to the center, and its left edge
 * sits where it would be had every earlier item been laid out, each step being the item width plus
 * a 10 dip gap.
 */
package de.brilaro.android.core.ui.mvw.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.mvw.model.MVAbsAdapter;
import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

/**
 * The slide list shows the items of its adapter side by side, makes views only for those in
 * sight, and centers the item that is selected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MVW_SlideListHorzTest {

    /**
     * Every item measures this wide whatever the spec, so item offsets follow from the width plus
     * the gap.
     */
    private static final int ITEM_WIDTH = 100;

    /** Items of a fixed width. */
    private static final class Adapter extends MVAbsAdapter {
        @Override
        public int getCount() {
            return 20;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is returned unchanged, since all items look alike.
            if (convertView != null) {
                return convertView;
            }
            return new View(parent.getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // The width is fixed; the height is whatever the list's spec gives.
                    setMeasuredDimension(ITEM_WIDTH, MeasureSpec.getSize(heightMeasureSpec));
                }
            };
        }
    }

    /**
     * Measures and lays out exactly at 400 by 200, the same frame on each call.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 200);
    }

    /**
     * Maps each current child back to its adapter position, in child order.
     */
    private static List<Integer> shownPositions(ModularViewGroup group) {
        final List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            shown.add(group.getPositionOfChild(group.getChildAt(i)));
        }
        return shown;
    }

    @Test
    public void selectingAnItemCentersItAndShowsOnlyTheItemsInSight() {
        final Context context = RuntimeEnvironment.getApplication();
        final MVW_SlideListHorz list = new MVW_SlideListHorz(context);
        // Children get wrap-content layout params, so the width their own onMeasure sets is the
        // one used.
        list.setLayoutParamsChildren(MVW_SlideListHorz.LayoutParams.WRAP_CONTENT);
        list.setAdapter(new Adapter());
        layout(list);
        layout(list);

        // One step from an item's left edge to the next: width plus gap, e.g. 100 plus 10 gives
        // 110 at a density of 1.
        final int step = ITEM_WIDTH + UIProperties.dipToPix(10);
        final ModularViewGroup group = list.getModview();
        // only the items within the 400 pixels in sight have views
        final List<Integer> shown = shownPositions(group);
        assertTrue(shown.contains(0));
        assertTrue(shown.size() < 20);
        // Item 10 starts at least 10 steps of over 100 pixels from the first, far past the 400 in
        // sight, so no view for it exists yet.
        assertNull(group.findViewById(10));

        // selectChild returns true when the selection is taken.
        assertTrue(list.selectChild(10, false));
        layout(list);
        final View item = group.findViewById(10);
        assertNotNull(item);
        // the item's center is the list's center
        assertEquals(200, item.getLeft() + ITEM_WIDTH / 2 - list.getScrollX());
        assertEquals(Integer.valueOf(10), list.getSelectedItemPosition());
        assertTrue(item.isSelected());
        // After scrolling to item 10, item 0 lies out of sight and its view is gone.
        assertNull(group.findViewById(0));
        // the layout places items it has no view for: item 10 lies ten steps after item 0
        assertEquals(item.getLeft() - 10 * step, list.getPaddingLayoutLeft() + UIProperties.dipToPix(10));
    }
}
