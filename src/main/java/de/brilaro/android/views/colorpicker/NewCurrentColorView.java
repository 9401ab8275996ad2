/*
 * Draws the swatch in onDraw from two paints: the fill takes the colour given and changed by
 * setColor, and the border keeps its stroke width and colour from construction.
 */
package de.brilaro.android.views.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import de.brilaro.android.core.ui.UIProperties;

/**
 * Shows the current colour as a filled square with a border.
 */
public class NewCurrentColorView extends android.view.View {

    private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorder = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NewCurrentColorView(Context context, int color, int borderColor) {
        super(context);
        mFill.setColor(color);
        mBorder.setStyle(Paint.Style.STROKE);
        mBorder.setStrokeWidth(UIProperties.dipToSubPix(2));
        mBorder.setColor(borderColor);
    }

    public void setColor(int color) {
        mFill.setColor(color);
        invalidate();
    }

    public int getColor() {
        return mFill.getColor();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on the rectangle's edge, so insetting by half its width keeps the
        // whole border inside the view instead of clipping half of it.
        final float inset = mBorder.getStrokeWidth() / 2f;
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, mFill);
        // Drawn after the fill so the border lies on top of the colour.
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, mBorder);
    }
}
