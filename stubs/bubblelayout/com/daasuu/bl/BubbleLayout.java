/*
 * Stand-in for com.daasuu:BubbleLayout (not served here): a small working bubble layout. It
 * draws a filled, outlined rounded rectangle with an arrow on one side behind its children and
 * keeps the arrow's room free of them.
 */
package com.daasuu.bl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;

/**
 * A FrameLayout drawn as a speech bubble. The arrow sits at {@link #getArrowPosition()} from the
 * bubble's start edge and is {@link #getArrowWidth()} wide.
 */
public class BubbleLayout extends FrameLayout {

    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();

    private float mArrowWidth;
    private float mArrowHeight;
    private float mArrowPosition;
    private float mCornersRadius;
    private ArrowDirection mArrowDirection = ArrowDirection.BOTTOM;

    public BubbleLayout(Context context) {
        this(context, null);
    }

    public BubbleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mArrowWidth = dp(8);
        mArrowHeight = dp(8);
        mArrowPosition = dp(12);
        mCornersRadius = 0;
        mFillPaint.setColor(Color.WHITE);
        mFillPaint.setStyle(Paint.Style.FILL);
        mStrokePaint.setColor(Color.GRAY);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(Math.max(1f, dp(1)));
        setWillNotDraw(false);
        applyArrowPadding();
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    /** Keeps the children off the arrow's strip. */
    private void applyArrowPadding() {
        final int arrow = (int) Math.ceil(mArrowHeight);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(),
                mArrowDirection == ArrowDirection.BOTTOM ? arrow : 0);
    }

    public BubbleLayout setCornersRadius(float cornersRadius) {
        mCornersRadius = cornersRadius;
        invalidate();
        return this;
    }

    public BubbleLayout setArrowDirection(ArrowDirection arrowDirection) {
        mArrowDirection = arrowDirection;
        applyArrowPadding();
        requestLayout();
        invalidate();
        return this;
    }

    /** @return the arrow's distance from the bubble's start edge, in pixels */
    public float getArrowPosition() {
        return mArrowPosition;
    }

    /** @return the width of the arrow's base, in pixels */
    public float getArrowWidth() {
        return mArrowWidth;
    }

    /** Adds a quarter circle of the corner inside the given box, starting at the given angle. */
    private void arc(float left, float top, float right, float bottom, float startAngle) {
        if (right > left) {
            mRect.set(left, top, right, bottom);
            mPath.arcTo(mRect, startAngle, 90);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final float inset = mStrokePaint.getStrokeWidth() / 2f;
        final float bottom = getHeight() - inset - (mArrowDirection == ArrowDirection.BOTTOM ? mArrowHeight : 0);
        final float left = inset;
        final float top = inset;
        final float right = getWidth() - inset;
        final float r = Math.max(0f, Math.min(mCornersRadius, Math.min((right - left) / 2f, (bottom - top) / 2f)));
        mPath.reset();
        mPath.moveTo(left + r, top);
        mPath.lineTo(right - r, top);
        arc(right - 2 * r, top, right, top + 2 * r, -90);
        mPath.lineTo(right, bottom - r);
        arc(right - 2 * r, bottom - 2 * r, right, bottom, 0);
        if (mArrowDirection == ArrowDirection.BOTTOM) {
            mPath.lineTo(mArrowPosition + mArrowWidth, bottom);
            mPath.lineTo(mArrowPosition + mArrowWidth / 2f, bottom + mArrowHeight);
            mPath.lineTo(mArrowPosition, bottom);
        }
        mPath.lineTo(left + r, bottom);
        arc(left, bottom - 2 * r, left + 2 * r, bottom, 90);
        mPath.lineTo(left, top + r);
        arc(left, top, left + 2 * r, top + 2 * r, 180);
        mPath.close();
        canvas.drawPath(mPath, mFillPaint);
        canvas.drawPath(mPath, mStrokePaint);
        super.onDraw(canvas);
    }
}
