/*
 * Horizontal list widget: its modular view group gets an MLListHorz layout and is added straight
 * to the widget, so items scroll sideways.
 */
package de.brilaro.android.core.ui.mvw.widgets;

import android.content.Context;

import de.brilaro.android.core.ui.mvw.modlay.MLListHorz;
import de.brilaro.android.core.ui.mvw.modlay.ModularLayout;
import de.brilaro.android.core.ui.mvw.views.ModularLayoutParams;
import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

/**
 * Modular view widget: a horizontal list of items that scrolls freely.
 */
public class MVW_ScrollListHorz extends MVW_AbsScrollList {

    public MVW_ScrollListHorz(Context context) {
        // Passes false, like the horizontal grid; the vertical widgets pass true.
        super(context, false);
        addView(mMVG);
    }

    @Override
    protected ModularLayout<ModularLayoutParams> createLayout(ModularViewGroup viewGroup) {
        return new MLListHorz(viewGroup);
    }
}
