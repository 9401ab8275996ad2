package de.brilaro.cewe.applib.core.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that cuts its children off at its padding, so that a child larger than the frame (e.g.
 * a key visual) shows only the part inside it.
 */
public class ClipFrame extends FrameLayout {

    public ClipFrame(Context context) {
        super(context);
    }

    public ClipFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClipFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final int saved = canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        super.dispatchDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
