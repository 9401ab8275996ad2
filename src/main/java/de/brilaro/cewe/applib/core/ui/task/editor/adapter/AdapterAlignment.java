/*
 * Lists every alignment mode of the text layouter for a wheel, one per position in the enum's
 * declaration order, and draws each as a small icon of four strokes. getView reuses a recycled
 * icon view where it can and only sets its mode, which triggers a redraw.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.html.BlockElement;

/**
 * The alignments of a text for a wheel, in the order of {@link BlockElement.InlineElementLayouter.Mode}:
 * each shows lines of text aligned that way.
 */
public class AdapterAlignment extends BaseAdapter {

    private final Context mContext;

    public AdapterAlignment(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        // The count follows the enum, so a new mode appears here without other changes.
        return BlockElement.InlineElementLayouter.Mode.values().length;
    }

    @Override
    public BlockElement.InlineElementLayouter.Mode getItem(int position) {
        // A position outside the enum's range throws ArrayIndexOutOfBoundsException.
        return BlockElement.InlineElementLayouter.Mode.values()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AlignmentView view = convertView instanceof AlignmentView ? (AlignmentView) convertView : new AlignmentView(mContext);
        view.setMode(getItem(position));
        return view;
    }

    /**
     * Four lines of different lengths, aligned as the mode says (all full width when justified).
     */
    private static final class AlignmentView extends View {
        /**
         * Each stroke's length as a fraction of the icon's edge, top to bottom.
         */
        private static final float[] LENGTHS = {1f, 0.6f, 0.85f, 0.5f};
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private BlockElement.InlineElementLayouter.Mode mMode;

        AlignmentView(Context context) {
            super(context);
            mPaint.setStrokeWidth(UIProperties.dipToPix(2));
            mPaint.setColor(0xFF404040);
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIProperties.dipToPix(40)));
        }

        void setMode(BlockElement.InlineElementLayouter.Mode mode) {
            mMode = mode;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // For a 200 by 40 px view, size is 24, left is 88 and top is 8, a centred square of 60
            // percent of the shorter side.
            float size = Math.min(getWidth(), getHeight()) * 0.6f;
            float left = (getWidth() - size) / 2;
            float top = (getHeight() - size) / 2;
            for (int i = 0; i < LENGTHS.length; i++) {
                // When justified, every stroke except the last is full width and the last keeps
                // its 0.5, as in a justified paragraph.
                float length = mMode == BlockElement.InlineElementLayouter.Mode.JUSTIFY && i < LENGTHS.length - 1 ? size : size * LENGTHS[i];
                float start;
                if (mMode == BlockElement.InlineElementLayouter.Mode.CENTER) {
                    // For the second stroke, length 14.4 of 24, the start is 88 + 4.8 = 92.8.
                    start = left + (size - length) / 2;
                } else if (mMode == BlockElement.InlineElementLayouter.Mode.RIGHT) {
                    start = left + size - length;
                } else {
                    // Any other mode, and a null mode before setMode is called, starts at the left
                    // edge.
                    start = left;
                }
                // Each stroke sits in the middle of its quarter: the second stroke gets y = 8 + 24
                // * 1.5 / 4 = 17.
                float y = top + size * (i + 0.5f) / LENGTHS.length;
                canvas.drawLine(start, y, start + length, y, mPaint);
            }
        }
    }
}
