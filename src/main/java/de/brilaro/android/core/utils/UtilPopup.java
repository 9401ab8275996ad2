package de.brilaro.android.core.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Shows views in popups next to an anchor view.
 */
public final class UtilPopup {

    private UtilPopup() {
    }

    public static PopupWindow showCancelablePopup(View anchor, int anchorGravity, View content, int contentGravity) {
        return showCancelablePopup(anchor, anchorGravity, content, contentGravity, 0, 0);
    }

    /**
     * Shows the content in a popup that a touch outside of it closes. The point of the content
     * named by contentGravity (e.g. BOTTOM|LEFT: its lower left corner) is put on the point of the
     * anchor named by anchorGravity (e.g. TOP|CENTER_HORIZONTAL: the middle of its upper edge),
     * moved by the offsets.
     *
     * @return the popup, already showing
     */
    public static PopupWindow showCancelablePopup(View anchor, int anchorGravity, View content, int contentGravity, int xOff, int yOff) {
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        content.measure(View.MeasureSpec.makeMeasureSpec(anchor.getRootView().getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(anchor.getRootView().getHeight(), View.MeasureSpec.AT_MOST));
        final int w = content.getMeasuredWidth();
        final int h = content.getMeasuredHeight();

        final int[] loc = new int[2];
        anchor.getLocationInWindow(loc);
        final int layoutDirection = anchor.getLayoutDirection();
        final int ag = Gravity.getAbsoluteGravity(anchorGravity, layoutDirection);
        final int cg = Gravity.getAbsoluteGravity(contentGravity, layoutDirection);

        final int x = loc[0] + pointOf(ag & Gravity.HORIZONTAL_GRAVITY_MASK, anchor.getWidth(), Gravity.LEFT, Gravity.RIGHT)
                - pointOf(cg & Gravity.HORIZONTAL_GRAVITY_MASK, w, Gravity.LEFT, Gravity.RIGHT) + xOff;
        final int y = loc[1] + pointOf(ag & Gravity.VERTICAL_GRAVITY_MASK, anchor.getHeight(), Gravity.TOP, Gravity.BOTTOM)
                - pointOf(cg & Gravity.VERTICAL_GRAVITY_MASK, h, Gravity.TOP, Gravity.BOTTOM) + yOff;

        popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        return popup;
    }

    /**
     * Offset of the point a gravity names along one axis of the given size: start, end or
     * centre.
     */
    private static int pointOf(int gravity, int size, int start, int end) {
        if (gravity == start) {
            return 0;
        } else if (gravity == end) {
            return size;
        }
        return size / 2;
    }
}
