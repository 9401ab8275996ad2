package de.brilaro.wacom.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.wacom.model.PenSettings;

/**
 * The tools of a drawing: buttons choosing the colour and the width of the pen. The chosen pen is
 * kept in the pen settings given, which the drawing areas using this toolbar draw with.
 */
public class DrawingToolbar {

    static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    static final float[] WIDTHS_DP = {2, 4, 8, 16};

    private final PenSettings mPen;
    private final LinearLayout mMainLayout;

    public DrawingToolbar(Context context, PenSettings pen) {
        mPen = pen;
        mMainLayout = new LinearLayout(context);
        mMainLayout.setOrientation(LinearLayout.HORIZONTAL);
        mMainLayout.setGravity(Gravity.CENTER_VERTICAL);
        final int size = UIProperties.GetMinSize();
        final int margin = UIProperties.GetMarginMin();
        for (int color : COLORS) {
            final View swatch = new View(context);
            final GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(color);
            shape.setStroke(UIProperties.dipToPix(1), Color.GRAY);
            swatch.setBackground(shape);
            swatch.setOnClickListener(v -> mPen.setColor(color));
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, margin, margin, margin);
            mMainLayout.addView(swatch, lp);
        }
        for (float width : WIDTHS_DP) {
            final Button button = new Button(context);
            button.setText(String.valueOf((int) width));
            button.setOnClickListener(v -> mPen.setWidth(UIProperties.dipToSubPix(width)));
            mMainLayout.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, size));
        }
    }

    /**
     * @return the pen the user chose; changes as the user chooses
     */
    public PenSettings getPenSettings() {
        return mPen;
    }

    public View getMainLayout() {
        return mMainLayout;
    }
}
