package de.brilaro.android.core.ui.lifecycle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;

/**
 * A spinner telling the user to wait. Without a progress it turns; with a progress (0 to 1) it
 * shows the done part as a closed arc. An optional text is drawn below it.
 */
public class ViewPleaseWait extends View {

    /**
     * Milliseconds for one turn of the spinner.
     */
    private static final long TURN_MS = 1200;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final int mPreferredWidth;
    private final int mPreferredHeight;
    private volatile float mProgress = -1;
    private volatile CharSequence mText;

    public ViewPleaseWait(Context context) {
        this(context, 0xFF808080);
    }

    public ViewPleaseWait(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPreferredWidth = UIProperties.dipToPix(48);
        mPreferredHeight = UIProperties.dipToPix(48);
        init(0xFF808080, 14);
    }

    /**
     * @param color the colour of the spinner and the text
     */
    public ViewPleaseWait(Context context, int color) {
        super(context);
        mPreferredWidth = UIProperties.dipToPix(48);
        mPreferredHeight = UIProperties.dipToPix(48);
        init(color, 14);
    }

    /**
     * @param width      the preferred width of the spinner in pixels
     * @param height     the preferred height of the spinner in pixels
     * @param textSizeSp the size of the text in sp
     */
    public ViewPleaseWait(Context context, int width, int height, int textSizeSp) {
        super(context);
        mPreferredWidth = width;
        mPreferredHeight = height;
        init(0xFF808080, textSizeSp);
    }

    private void init(int color, int textSizeSp) {
        final float stroke = UIProperties.dipToSubPix(4);
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(stroke);
        mTrackPaint.setColor(Color.argb(0x40, Color.red(color), Color.green(color), Color.blue(color)));
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(stroke);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(color);
        mTextPaint.setColor(color);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, getResources().getDisplayMetrics()));
    }

    /**
     * Shows the progress, from 0 to 1; a negative value makes the spinner turn again. May be
     * called on any thread.
     */
    public void setProgress(float progress) {
        mProgress = progress;
        postInvalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    /**
     * Sets the text below the spinner; null or empty shows none. May be called on any thread.
     */
    public void setText(CharSequence text) {
        mText = text;
        main.run(this::requestLayout);
        postInvalidate();
    }

    public CharSequence getText() {
        return mText;
    }

    private int textHeight() {
        if (TextUtils.isEmpty(mText)) {
            return 0;
        }
        final Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent) + UIProperties.dipToPix(4);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = mPreferredWidth + getPaddingLeft() + getPaddingRight();
        final CharSequence text = mText;
        if (!TextUtils.isEmpty(text)) {
            width = Math.max(width, (int) Math.ceil(mTextPaint.measureText(text.toString())) + getPaddingLeft() + getPaddingRight());
        }
        final int height = mPreferredHeight + textHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int textHeight = textHeight();
        final float availW = getWidth() - getPaddingLeft() - getPaddingRight();
        final float availH = getHeight() - getPaddingTop() - getPaddingBottom() - textHeight;
        final float size = Math.max(0, Math.min(availW, availH) - mArcPaint.getStrokeWidth());
        final float cx = getPaddingLeft() + availW / 2f;
        final float cy = getPaddingTop() + availH / 2f;
        mOval.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
        canvas.drawOval(mOval, mTrackPaint);

        final float progress = mProgress;
        if (progress >= 0) {
            canvas.drawArc(mOval, -90, 360 * Math.min(1f, progress), false, mArcPaint);
        } else {
            final float turn = (SystemClock.uptimeMillis() % TURN_MS) / (float) TURN_MS;
            canvas.drawArc(mOval, 360 * turn - 90, 90, false, mArcPaint);
            if (getVisibility() == VISIBLE) {
                postInvalidateOnAnimation();
            }
        }

        final CharSequence text = mText;
        if (textHeight > 0 && !TextUtils.isEmpty(text)) {
            final Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            canvas.drawText(text.toString(), cx, getHeight() - getPaddingBottom() - fm.descent, mTextPaint);
        }
    }
}
