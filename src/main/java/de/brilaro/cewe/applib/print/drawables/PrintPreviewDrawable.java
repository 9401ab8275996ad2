package de.brilaro.cewe.applib.print.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import de.brilaro.android.core.ui.UIProperties;

/**
 * A print as it will look: white paper with a thin grey edge, the photo on it as it is printed.
 */
public class PrintPreviewDrawable extends AbsPrintDrawable {

    private final Paint mPaperPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PrintPreviewDrawable(Context context) {
        super(context);
        mPaperPaint.setColor(Color.WHITE);
        mEdgePaint.setStyle(Paint.Style.STROKE);
        mEdgePaint.setColor(Color.LTGRAY);
        mEdgePaint.setStrokeWidth(UIProperties.dipToPix(1));
    }

    @Override
    protected void drawPaper(Canvas canvas, RectF paper) {
        canvas.drawRect(paper, mPaperPaint);
        canvas.drawRect(paper, mEdgePaint);
    }
}
