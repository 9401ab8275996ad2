package de.brilaro.cewe.applib.core.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The steps of a flow (the checkout) as numbered dots on a line in the action bar: the line is
 * filled up to the progress, and the dots it reached are filled.
 */
public class ViewTimeLine extends View {

    private static final long ANIMATION_MS = 300;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    /** The positions of the dots on the line, in percent. */
    private int[] mDots = new int[0];
    /** The progress in percent. */
    private float mProgress;
    private ValueAnimator mAnimator;
    private int mTextColor = Color.WHITE;

    public ViewTimeLine(Context context) {
        this(context, null);
    }

    public ViewTimeLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mLinePaint.setStrokeWidth(2 * mDensity);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(11 * mDensity);
        setTextColor(mTextColor);
    }

    /**
     * The colour of the line, the dots and their numbers.
     */
    public void setTextColor(int color) {
        mTextColor = color;
        mLinePaint.setColor(color);
        invalidate();
    }

    /**
     * @param dots the positions of the steps on the line, in percent (0 to 100)
     */
    public void setDots(int[] dots) {
        mDots = dots == null ? new int[0] : dots.clone();
        invalidate();
    }

    public void setProgress(int value) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mProgress = clamp(value);
        invalidate();
    }

    /**
     * Moves the progress to the value in a short animation.
     */
    public void setProgressSmoothly(int value) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mProgress, clamp(value));
        mAnimator.setDuration(ANIMATION_MS);
        mAnimator.addUpdateListener(a -> {
            mProgress = (Float) a.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    public int getProgress() {
        return Math.round(mProgress);
    }

    private static float clamp(int value) {
        return Math.max(0, Math.min(100, value));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize(Math.round(32 * mDensity), heightMeasureSpec);
        int width = resolveSize(Math.round(160 * mDensity), widthMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = 8 * mDensity;
        float left = getPaddingLeft() + radius;
        float right = getWidth() - getPaddingRight() - radius;
        float y = getHeight() / 2f;
        float length = right - left;
        float reached = left + length * mProgress / 100f;

        // the line: solid up to the progress, faint after it
        mLinePaint.setAlpha(255);
        canvas.drawLine(left, y, reached, y, mLinePaint);
        mLinePaint.setAlpha(96);
        canvas.drawLine(reached, y, right, y, mLinePaint);

        for (int i = 0; i < mDots.length; i++) {
            float x = left + length * clamp(mDots[i]) / 100f;
            boolean done = mDots[i] <= mProgress;
            mLinePaint.setAlpha(done ? 255 : 96);
            mLinePaint.setStyle(done ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x, y, radius, mLinePaint);
            mLinePaint.setStyle(Paint.Style.FILL);
            // the number reads on the filled dot in the inverse colour
            mTextPaint.setColor(done ? (0xFFFFFF ^ mTextColor) | 0xFF000000 : mTextColor);
            canvas.drawText(String.valueOf(i + 1), x, y - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
        }
        mLinePaint.setAlpha(255);
    }
}
