package de.brilaro.android.core.ui.mvw.widgets;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import de.brilaro.android.core.ui.mvw.modlay.MLGridFixedSize;
import de.brilaro.android.core.ui.mvw.modlay.ModularLayout;
import de.brilaro.android.core.ui.mvw.views.ModularLayoutParams;
import de.brilaro.android.core.ui.mvw.views.ModularViewGroup;

/**
 * Modular view widget: a grid with a fixed number of columns that scrolls vertically; all cells
 * have the same size. A header above and a footer below the grid scroll with it.
 */
public class MVW_GridVertFixedSize extends MVW_AbsScrollList {

    private final LinearLayout mContent;
    private View mHeader;
    private View mFooter;

    public MVW_GridVertFixedSize(Context context) {
        super(context, true);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mContent.addView(mMVG, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(mContent);
    }

    @Override
    protected ModularLayout<ModularLayoutParams> createLayout(ModularViewGroup viewGroup) {
        return new MLGridFixedSize(viewGroup, true);
    }

    private MLGridFixedSize getGrid() {
        return (MLGridFixedSize) mMVG.getLayoutCurrent();
    }

    /**
     * Sets the number of columns and the aspect ratio (width / height) of a cell.
     */
    public void setDesiredColumnsCountAndAspectRatio(int columns, float aspectRatio) {
        getGrid().setLineCountAndAspectRatio(columns, aspectRatio);
        mMVG.notifyDatasetInvalidated();
    }

    /**
     * Sets the number of columns and the height of a row, in pixels.
     */
    public void setDesiredColumnsCountAndRowHeight(int columns, int rowHeight) {
        getGrid().setLineCountAndLength(columns, rowHeight);
        mMVG.notifyDatasetInvalidated();
    }

    /**
     * Shows the given view above the grid, instead of the header shown before.
     */
    public void setViewHeader(View header) {
        if (mHeader != null) {
            mContent.removeView(mHeader);
        }
        mHeader = header;
        mContent.addView(header, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the given view below the grid, instead of the footer shown before.
     */
    public void setViewFooter(View footer) {
        if (mFooter != null) {
            mContent.removeView(mFooter);
        }
        mFooter = footer;
        mContent.addView(footer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
