package de.brilaro.android.core.ui.mvw.widgets;

import android.content.Context;

import de.brilaro.android.core.ui.mvw.modlay.MLGridFixedSize;
import de.brilaro.android.core.ui.mvw.modlay.ModularLayout;
import de.brilaro.android.core.ui.mvw.views.ModularLayoutParams;
import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

/**
 * Modular view widget: a grid with a fixed number of rows that scrolls horizontally; all cells
 * have the same size.
 */
public class MVW_GridHorzFixedSize extends MVW_AbsScrollList {

    public MVW_GridHorzFixedSize(Context context) {
        super(context, false);
        addView(mMVG);
    }

    @Override
    protected ModularLayout<ModularLayoutParams> createLayout(ModularViewGroup viewGroup) {
        return new MLGridFixedSize(viewGroup, false);
    }

    private MLGridFixedSize getGrid() {
        return (MLGridFixedSize) mMVG.getLayoutCurrent();
    }

    /**
     * Sets the number of rows and the aspect ratio (width / height) of a cell.
     */
    public void setDesiredRowsCountAndAspectRatio(int rows, float aspectRatio) {
        getGrid().setLineCountAndAspectRatio(rows, aspectRatio);
        mMVG.notifyDatasetInvalidated();
    }

    /**
     * Sets the number of rows and the width of a column, in pixels.
     */
    public void setDesiredRowsCountAndColumnWidth(int rows, int columnWidth) {
        getGrid().setLineCountAndLength(rows, columnWidth);
        mMVG.notifyDatasetInvalidated();
    }
}
