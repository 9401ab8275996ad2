package de.brilaro.cewe.applib_book.ui.task.assistent;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import de.brilaro.android.core.ui.UIProperties;

/**
 * A tab label that marks its selected state with a bar along its bottom edge, in the text colour.
 */
public class EdgeSelectionTextView extends android.widget.TextView {

    private final Paint mEdgePaint = new Paint();
    private final int mEdgeHeight = UIProperties.dipToPix(3);

    public EdgeSelectionTextView(Context context) {
        super(context);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            mEdgePaint.setColor(getCurrentTextColor());
            canvas.drawRect(0, getHeight() - mEdgeHeight, getWidth(), getHeight(), mEdgePaint);
        }
    }
}
