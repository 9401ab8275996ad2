/*
 * Draws a busy indicator: a faint full circle with a quarter arc turning over it. Each onDraw
 * advances the angle by the time since the previous frame, then asks for the next frame while the
 * view is shown, so drawing itself drives the animation. A visibility change resets the frame
 * clock and restarts drawing.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A busy indicator: an arc turning round a faint circle, as long as the view is shown.
 */
public class ProgressWheel extends View {

    /**
     * A full turn takes about 1.33 s.
     */
    private static final float DEGREES_PER_SECOND = 270f;
    private static final float ARC_DEGREES = 90f;

    private final Paint mRimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private long mLastFrame;
    private float mAngle;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 4 * getResources().getDisplayMetrics().density;
        TypedValue accent = new TypedValue();
        int color = context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true) ? accent.data : 0xFF808080;
        mBarPaint.setStyle(Paint.Style.STROKE);
        mBarPaint.setStrokeWidth(stroke);
        mBarPaint.setStrokeCap(Paint.Cap.ROUND);
        mBarPaint.setColor(color);
        mRimPaint.setStyle(Paint.Style.STROKE);
        mRimPaint.setStrokeWidth(stroke);
        mRimPaint.setColor(color);
        // Alpha 48 of 255 leaves the rim about 19% opaque; it must follow setColor, which replaces
        // the alpha.
        mRimPaint.setAlpha(48);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(48 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mBarPaint.getStrokeWidth();
        // The largest square inside the padding, centred on the longer axis: a 100x60 content area
        // gives size 60 and left 20.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        // Insetting by the stroke width keeps the stroke, drawn centred on the oval, inside the
        // square.
        mBounds.set(left + inset, top + inset, left + size - inset, top + size - inset);
        canvas.drawArc(mBounds, 0, 360, false, mRimPaint);

        long now = System.currentTimeMillis();
        // A zero clock means no previous frame, so the arc keeps its angle instead of jumping; 20
        // ms later it adds 20*270/1000 = 5.4 degrees.
        if (mLastFrame != 0) {
            mAngle = (mAngle + (now - mLastFrame) * DEGREES_PER_SECOND / 1000f) % 360f;
        }
        mLastFrame = now;
        // drawArc's 0 is at three o'clock; minus 90 puts angle 0 at the top.
        canvas.drawArc(mBounds, mAngle - 90, ARC_DEGREES, false, mBarPaint);
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Without this reset, time spent hidden would be added to the angle.
        mLastFrame = 0;
        invalidate();
    }
}
