/*
 * Draws a horizontal line under each laid-out line of text, before the text itself so the glyphs
 * sit on top of the lines. The color, width and gap below each line come from styled attributes
 * and can be changed later through the setters, each of which redraws the view. Underlining is off
 * until showUnderline(true) is called.
 */
package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.cewe.applib.core.R;

public class LinedTextView extends AppCompatTextView {
    private Paint mUnderlinePaint;
    private boolean mShowUnderline = false;
    /**
     * Extra gap in pixels added below each line's baseline before the stroke width offset;
     * defaults to 0.
     */
    private float mUnderlineDistance;
    private Rect mLineBoundsRect;

    public LinedTextView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    public LinedTextView(final Context context) {
        this(context, null, 0);
    }

    public LinedTextView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LinedTextView);

        mUnderlineDistance = a.getDimension(R.styleable.LinedTextView_underlineDistance, 0);
        // Default width is 2dp in pixels, e.g. 6px at density 3.
        final float defaultUnderlineWidth = 2f * context.getResources().getDisplayMetrics().density;

        // Red is used when the attribute is missing.
        final int underlineColor = a.getColor(R.styleable.LinedTextView_underlineColor, Color.RED);
        final float underlineWidth = a.getDimension(
                R.styleable.LinedTextView_underlineWidth, defaultUnderlineWidth);

        a.recycle();

        mLineBoundsRect = new Rect();
        mUnderlinePaint = new Paint();
        mUnderlinePaint.setStyle(Paint.Style.STROKE);
        mUnderlinePaint.setColor(underlineColor);
        mUnderlinePaint.setStrokeWidth(underlineWidth);
    }

    public int getUnderLineColor() {
        return mUnderlinePaint.getColor();
    }

    public void setUnderLineColor(final int color) {
        mUnderlinePaint.setColor(color);
        invalidate();
    }

    public void setUnderlineDistance(final float distance) {
        mUnderlineDistance = distance;
        invalidate();
    }

    public float getUnderlineWidth() {
        return mUnderlinePaint.getStrokeWidth();
    }

    public void setUnderlineWidth(final float width) {
        mUnderlinePaint.setStrokeWidth(width);
        invalidate();
    }

    public void showUnderline(final boolean show) {
        mShowUnderline = show;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        if (mShowUnderline) {
            final int lineCount = getLineCount();
            final Layout layout = getLayout();
            // Draw the lines
            for (int i = 0; i < lineCount; i++) {
                // getLineBounds returns the baseline of line i, so the gap is added to it and the
                // sum truncated, e.g. baseline 40 plus gap 4.5 gives 44.
                final int bottomLineYPos = (int) (getLineBounds(i, mLineBoundsRect) + mUnderlineDistance);
                final float lineStartXPos = layout.getLineLeft(i) + getPaddingLeft();
                // Layout coordinates start inside the padding, so the left padding is added to
                // both ends; right padding is not involved.
                final float lineEndXPos = layout.getLineRight(i) + getPaddingLeft();

                // The stroke width is added once more, e.g. a line at 44 with width 2 is drawn at
                // y 46.
                canvas.drawLine(
                        lineStartXPos,
                        bottomLineYPos + getUnderlineWidth(),
                        lineEndXPos,
                        bottomLineYPos + getUnderlineWidth(),
                        mUnderlinePaint);
            }
        }
        // Drawing the lines first keeps the text painted over them.
        super.onDraw(canvas);
    }
}
