package de.brilaro.android.views.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import de.brilaro.android.core.ui.UIProperties;

/**
 * The colours as a grid of square swatches, as many columns as fit; the selected one is
 * framed. A touch selects a swatch.
 */
public class ViewColorGrid extends View {

    /**
     * Learns of the colour the user touched.
     */
    public interface ViewColorGridListener {
        /**
         * @param hex            the colour (ARGB)
         * @param RGB            the colour without alpha
         * @param newColorNumber the position of the colour in the grid
         */
        void onColorChanged(int hex, int RGB, int newColorNumber);
    }

    private final List<Integer> mColors;
    private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFrame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mCellSize = UIProperties.GetMinSize();
    private int mSelected;
    private ViewColorGridListener mListener;

    public ViewColorGrid(Context context, List<Integer> colors, int selectedColor) {
        super(context);
        mColors = new ArrayList<>(colors);
        mSelected = mColors.indexOf(selectedColor);
        mFrame.setStyle(Paint.Style.STROKE);
        mFrame.setStrokeWidth(UIProperties.dipToSubPix(3));
    }

    public void setListenerOnColorChanged(ViewColorGridListener listener) {
        mListener = listener;
    }

    /**
     * Frames the first swatch of the colour; nothing is framed when the grid has no such colour.
     */
    public void selectColor(int color) {
        mSelected = mColors.indexOf(color);
        invalidate();
    }

    private int columns() {
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(1, width / mCellSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int cols = Math.max(1, (width - getPaddingLeft() - getPaddingRight()) / mCellSize);
        final int rows = (mColors.size() + cols - 1) / cols;
        final int height = rows * mCellSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int cols = columns();
        for (int i = 0; i < mColors.size(); i++) {
            final float left = getPaddingLeft() + (i % cols) * mCellSize;
            final float top = getPaddingTop() + (i / cols) * mCellSize;
            mFill.setColor(mColors.get(i));
            final float gap = UIProperties.dipToSubPix(2);
            canvas.drawRect(left + gap, top + gap, left + mCellSize - gap, top + mCellSize - gap, mFill);
            if (i == mSelected) {
                final int c = mColors.get(i);
                // a frame that stands out from the swatch: dark on light colours, light on dark
                final boolean light = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000 > 128;
                mFrame.setColor(light ? Color.BLACK : Color.WHITE);
                canvas.drawRect(left + gap, top + gap, left + mCellSize - gap, top + mCellSize - gap, mFrame);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            final int col = (int) ((event.getX() - getPaddingLeft()) / mCellSize);
            final int row = (int) ((event.getY() - getPaddingTop()) / mCellSize);
            final int cols = columns();
            final int index = row * cols + col;
            if (col >= 0 && col < cols && row >= 0 && index < mColors.size()) {
                mSelected = index;
                invalidate();
                if (mListener != null) {
                    final int color = mColors.get(index);
                    mListener.onColorChanged(color, color & 0xFFFFFF, index);
                }
            }
            return true;
        }
        return event.getActionMasked() == MotionEvent.ACTION_DOWN || super.onTouchEvent(event);
    }
}
