package de.brilaro.cewe.applib.core.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * An arrow across its bounds from one side to the other (e.g. from the right to the left edge),
 * with a tip at both ends and a text in a bubble in its middle: a measure line.
 */
public class ArrowDrawable extends Drawable {

    private final int mFrom;
    private final int mTo;
    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mTipSize = 20;
    private String mText = "";
    private Drawable mTextBubble;
    private Rect mFixedBubbleSize;

    /**
     * @param from the edge the arrow starts at: Gravity.LEFT, RIGHT, TOP or BOTTOM
     * @param to   the edge it points to
     */
    public ArrowDrawable(int from, int to) {
        mFrom = from;
        mTo = to;
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setStrokeWidth(float width) {
        mLinePaint.setStrokeWidth(width);
        invalidateSelf();
    }

    public void setLineColor(int color) {
        mLinePaint.setColor(color);
        invalidateSelf();
    }

    public void setTextColor(int color) {
        mTextPaint.setColor(color);
        invalidateSelf();
    }

    public void setTextSize(float size) {
        mTextPaint.setTextSize(size);
        invalidateSelf();
    }

    /**
     * The length of the two strokes of each tip.
     */
    public void setTipSize(float size) {
        mTipSize = size;
        invalidateSelf();
    }

    /**
     * The background of the text; null for none.
     */
    public void setTextBubbleDrawable(Drawable bubble) {
        mTextBubble = bubble;
        invalidateSelf();
    }

    public void setText(String text) {
        mText = text == null ? "" : text;
        invalidateSelf();
    }

    /**
     * @return the size of the text alone: its width, and its height from ascent to descent
     */
    public Rect measureText() {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        return new Rect(0, 0, Math.round(mTextPaint.measureText(mText)), Math.round(fm.descent - fm.ascent));
    }

    /**
     * Makes the bubble as large as for a text of the size, whatever the text, so that changing the
     * text does not move the bubble's edges; null measures the text again.
     */
    public void setFixedBubbleSize(Rect textSize) {
        mFixedBubbleSize = textSize == null ? null : new Rect(textSize);
        invalidateSelf();
    }

    /**
     * @return the size of the text's bubble: the text (or the fixed size) with a third of the
     *         text's height around it
     */
    public Rect measureBubble() {
        Rect text = mFixedBubbleSize != null ? mFixedBubbleSize : measureText();
        int padding = Math.round(measureText().height() / 3f);
        return new Rect(0, 0, text.width() + 2 * padding, text.height() + 2 * padding);
    }

    private static float[] edgePoint(Rect b, int gravity) {
        switch (gravity) {
            case Gravity.LEFT:
                return new float[]{b.left, b.exactCenterY()};
            case Gravity.RIGHT:
                return new float[]{b.right, b.exactCenterY()};
            case Gravity.TOP:
                return new float[]{b.exactCenterX(), b.top};
            default:
                return new float[]{b.exactCenterX(), b.bottom};
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (b.isEmpty()) {
            return;
        }
        float[] start = edgePoint(b, mFrom);
        float[] end = edgePoint(b, mTo);
        float inset = mLinePaint.getStrokeWidth();
        float dx = end[0] - start[0];
        float dy = end[1] - start[1];
        float length = (float) Math.hypot(dx, dy);
        if (length <= 2 * inset) {
            return;
        }
        float ux = dx / length;
        float uy = dy / length;
        // keeps the tips inside the bounds
        float sx = start[0] + ux * inset;
        float sy = start[1] + uy * inset;
        float ex = end[0] - ux * inset;
        float ey = end[1] - uy * inset;

        Path path = new Path();
        path.moveTo(sx, sy);
        path.lineTo(ex, ey);
        addTip(path, ex, ey, ux, uy);
        addTip(path, sx, sy, -ux, -uy);
        canvas.drawPath(path, mLinePaint);

        if (!mText.isEmpty()) {
            float cx = (sx + ex) / 2;
            float cy = (sy + ey) / 2;
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            if (mTextBubble != null) {
                Rect bubble = measureBubble();
                mTextBubble.setBounds(Math.round(cx - bubble.width() / 2f), Math.round(cy - bubble.height() / 2f),
                        Math.round(cx + bubble.width() / 2f), Math.round(cy + bubble.height() / 2f));
                mTextBubble.draw(canvas);
            }
            canvas.drawText(mText, cx, cy - (fm.ascent + fm.descent) / 2, mTextPaint);
        }
    }

    /**
     * Two strokes back from the point, at 45 degrees to the line in direction (ux, uy).
     */
    private void addTip(Path path, float x, float y, float ux, float uy) {
        float d = (float) (mTipSize / Math.sqrt(2));
        path.moveTo(x, y);
        path.lineTo(x - d * (ux - uy), y - d * (uy + ux));
        path.moveTo(x, y);
        path.lineTo(x - d * (ux + uy), y - d * (uy - ux));
    }

    @Override
    public void setAlpha(int alpha) {
        mLinePaint.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mLinePaint.setColorFilter(colorFilter);
        mTextPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
