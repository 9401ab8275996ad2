/*
 * Caps the size a LinearLayout measures to by rewriting the parent's measure specs before the
 * LinearLayout's own measuring sees them; the static limit helper is shared with LayoutFrame,
 * which caps its measuring the same way.
 */
package de.brilaro.android.core.ui.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that can be limited to a maximum width (and height), like {@link LayoutFrame}.
 */
public class LayoutLinear extends LinearLayout {

    /**
     * Integer.MAX_VALUE means no cap, and limit then returns the spec unchanged.
     */
    private int mMaximumWidth = Integer.MAX_VALUE;
    private int mMaximumHeight = Integer.MAX_VALUE;

    public LayoutLinear(Context context) {
        super(context);
    }

    public LayoutLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LayoutLinear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * requestLayout makes the new cap take effect at the next measure pass.
     */
    public void setMaximumWidth(int maximumWidth) {
        mMaximumWidth = maximumWidth;
        requestLayout();
    }

    public void setMaximumHeight(int maximumHeight) {
        mMaximumHeight = maximumHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(limit(widthMeasureSpec, mMaximumWidth), limit(heightMeasureSpec, mMaximumHeight));
    }

    /**
     * A measure spec that offers at most max pixels.
     */
    static int limit(int measureSpec, int max) {
        if (max == Integer.MAX_VALUE) {
            return measureSpec;
        }
        final int mode = MeasureSpec.getMode(measureSpec);
        final int size = MeasureSpec.getSize(measureSpec);
        // UNSPECIFIED offers unbounded room, so it becomes AT_MOST max, e.g. max 300 gives "at
        // most 300".
        if (mode == MeasureSpec.UNSPECIFIED) {
            return MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST);
        }
        // EXACTLY and AT_MOST keep their mode with the size clamped: EXACTLY 500 with max 300
        // becomes EXACTLY 300, while AT_MOST 200 stays AT_MOST 200.
        return MeasureSpec.makeMeasureSpec(Math.min(size, max), mode);
    }
}
