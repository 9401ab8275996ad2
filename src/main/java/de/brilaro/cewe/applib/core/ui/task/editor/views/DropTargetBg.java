/*
 * Draws a drop target's picture scaled down to fit above a strip kept for text and centred
 * horizontally, with the inner text over the picture's middle and the outer text under it. While
 * mHighlighted is set, a highlight rectangle fills the bounds first. The setters cause a redraw
 * only through invalidateSelf, and setHighlighted does so only when the value really changes.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import de.brilaro.android.core.ui.UIProperties;

/**
 * The face of a drop target (left page, right page, all pages...): its picture centred, a text
 * over the picture (inner) and one below it (outer). While a drag hovers over the target it is
 * drawn highlighted ({@link #setHighlighted(boolean)}).
 */
public class DropTargetBg extends Drawable {

    private static final int COLOR_HIGHLIGHT = Color.argb(0x40, 0x00, 0x96, 0xD6);

    private final Drawable mPicture;
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHighlightPaint = new Paint();
    private String mInnerText = "";
    private String mOuterText = "";
    private boolean mHighlighted;

    /**
     * @param pictureRes the drawable that shows the target
     */
    public DropTargetBg(Context context, int pictureRes) {
        mPicture = context.getResources().getDrawable(pictureRes, context.getTheme());
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(UIProperties.dipToPix(14));
        mTextPaint.setShadowLayer(2f, 0f, 1f, Color.BLACK);
        mHighlightPaint.setColor(COLOR_HIGHLIGHT);
    }

    public void setInnerText(String text) {
        mInnerText = text == null ? "" : text;
        invalidateSelf();
    }

    public void setOuterText(String text) {
        mOuterText = text == null ? "" : text;
        invalidateSelf();
    }

    public void setHighlighted(boolean highlighted) {
        if (mHighlighted != highlighted) {
            mHighlighted = highlighted;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        final Rect b = getBounds();
        if (mHighlighted) {
            canvas.drawRect(b, mHighlightPaint);
        }
        final float textHeight = mTextPaint.getFontSpacing();
        // One and a half lines of text height are kept under the picture for the outer text; e.g.
        // bounds 300 high with a font spacing of 20 leave 270.
        final int availableHeight = Math.max(0, b.height() - Math.round(textHeight * 1.5f));
        // A picture without an intrinsic size takes the full width and the available height.
        final int pw = mPicture.getIntrinsicWidth() > 0 ? mPicture.getIntrinsicWidth() : b.width();
        final int ph = mPicture.getIntrinsicHeight() > 0 ? mPicture.getIntrinsicHeight() : availableHeight;
        // The picture is only ever scaled down, and the max of 1 guards against division by zero;
        // a 400×400 picture in 200×270 gives min(1, 0.5, 0.675) = 0.5, so 200×200.
        final float scale = Math.min(1f, Math.min((float) b.width() / Math.max(1, pw), (float) availableHeight / Math.max(1, ph)));
        final int w = Math.round(pw * scale);
        final int h = Math.round(ph * scale);
        final int left = b.centerX() - w / 2;
        // The picture is centred vertically in the available height, not in the whole bounds.
        final int top = b.top + (availableHeight - h) / 2;
        mPicture.setBounds(left, top, left + w, top + h);
        mPicture.draw(canvas);
        if (!mInnerText.isEmpty()) {
            // A third of the text height is added so that the baseline sits near the picture's
            // middle.
            canvas.drawText(mInnerText, b.centerX(), top + h / 2f + textHeight / 3f, mTextPaint);
        }
        if (!mOuterText.isEmpty()) {
            // The outer text's baseline lies one line below the picture's bottom, inside the kept
            // strip.
            canvas.drawText(mOuterText, b.centerX(), top + h + textHeight, mTextPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPicture.setAlpha(alpha);
        mTextPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPicture.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
