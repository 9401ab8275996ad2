/*
 * Shows a grid of selectable colors beside a column holding the current-color swatch and,
 * optionally, a favorites list. The colors are sorted by their order value, and mTableColors holds
 * their color values in that same order, so a grid position is also an index into mColors. Every
 * selection path goes through setColorByIndex, whether it comes from the grid, the favorites list
 * or the constructor. That method keeps mColor, mColorIndex, the swatch and the favorites list in
 * step.
 */
package de.brilaro.cewe.applib.core.ui.views.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.views.colorpicker.FavoriteColorsListView;
import de.brilaro.android.views.colorpicker.NewCurrentColorView;
import de.brilaro.android.views.colorpicker.RecentColorController;
import de.brilaro.android.views.colorpicker.ViewColorGrid;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.resources.CWColor;
import de.brilaro.cewe.resources.module.CWMResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ViewColorTable extends LinearLayout {
    private Context mContext;
    private ViewColorGrid mColorGrid;
    private NewCurrentColorView mNewCurrentColor;
    private int mColor;
    private int mColorIndex;
    private FavoriteColorsListView mFavColorListView;
    private List<CWColor> mColors;
    private List<Integer> mTableColors;
    private RecentColorController mColorController;

    /**
     * Uses the multi-color backgrounds from the resources module as the color list.
     */
    public ViewColorTable(UIController ui, int startColor, RecentColorController colorController) {
        this(ui,
             startColor,
             ui.getCEWE().getModule(CWMResources.class).getFactory().getBackgroundProvider().getMultiColorBackgrounds(),
             colorController);
    }

    /**
     * Sorts colors in place, so the caller's list is reordered too.
     */
    public ViewColorTable(UIController ui, int startColor, List<CWColor> colors, RecentColorController recentColorController) {
        super(ui.getContext());
        mContext = ui.getContext();
        mColorController = recentColorController;
        mColors = colors;
        // Sorts ascending by getOrder; Integer.compareTo avoids the overflow a subtraction could
        // hit. Example: orders 3, 1, 2 become 1, 2, 3.
        Collections.sort(mColors, new Comparator<CWColor>() {

            public int compare(CWColor o1, CWColor o2) {
                return Integer.valueOf(o1.getOrder()).compareTo(o2.getOrder());
            }
        });
        // First entry whose color value equals startColor; if none matches, mColorIndex stays 0 and
        // getColor returns the first sorted entry.
        CWColor chosenColor = null;
        for (CWColor color : mColors) {
            if (color.getColor() == startColor) {
                chosenColor = color;
                break;
            }
        }
        mTableColors = getColorValues(mColors);
        // mColor keeps startColor even when no entry matched, so the grid and swatch are built
        // with it while getColor still reports the first sorted entry.
        mColor = startColor;
        setupUI();
        // Must come after setupUI, because setColorByIndex updates mNewCurrentColor.
        if (chosenColor != null) {
            // Example: if startColor equals the color of the entry with order 2 in the sorted 1,
            // 2, 3 list, index 1 is selected.
            setColorByIndex(mColors.indexOf(chosenColor));
        }
    }

    /**
     * Builds the color values parallel to colors, so index i of the result belongs to
     * colors.get(i).
     */
    private List<Integer> getColorValues(List<CWColor> colors) {
        List<Integer> colorValues = new ArrayList<Integer>();
        for (int i = 0; i < colors.size(); i++) {
            colorValues.add(colors.get(i).getColor());
        }
        return colorValues;
    }

    private void setupUI() {
        int padding = UIProperties.GetPadding();
        setPadding(0, padding, 0, padding);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The grid gets the values list and reports selections by position, which onColorChanged
        // uses directly as an index into mColors.
        mColorGrid = new ViewColorGrid(mContext, mTableColors, mColor);
        mColorGrid.setListenerOnColorChanged(new ViewColorGrid.ViewColorGridListener() {

            public void onColorChanged(int hex, int RGB, int newColorNumber) {
                setColorByIndex(newColorNumber);
            }
        });
        // Weight 1, with the fixed-width column next to it, lets the grid take the remaining
        // width.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.weight = 1;
        lp.rightMargin = UIProperties.GetMarginMin();
        addView(mColorGrid, lp);
        RelativeLayout currentColorContainer = new RelativeLayout(getContext());
        addView(currentColorContainer, new LayoutParams(UIProperties.GetMinSize(), LayoutParams.MATCH_PARENT));

        mNewCurrentColor = new NewCurrentColorView(getContext(), mColor, Color.BLACK);

        RelativeLayout.LayoutParams ccParams = new RelativeLayout.LayoutParams(UIProperties.GetMinSize(), UIProperties.GetMinSize());
        ccParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        ccParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // An id is set so that the favorites list can be placed below the swatch by the BELOW
        // rule.
        mNewCurrentColor.setId(472081);
        currentColorContainer.addView(mNewCurrentColor, ccParams);

        // Without a recent color controller no favorites list is created, and mFavColorListView
        // stays null.
        if (mColorController != null) {
            mFavColorListView = new FavoriteColorsListView(getContext(), mColorController, new FavoriteColorListenerCustom());
            mFavColorListView.setPadding(0, padding, 0, 0);
            RelativeLayout.LayoutParams arParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            arParams.addRule(RelativeLayout.BELOW, mNewCurrentColor.getId());
            arParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            currentColorContainer.addView(mFavColorListView, arParams);
        }
    }

    public CWColor getColor() {
        return mColors.get(mColorIndex);
    }

    private class FavoriteColorListenerCustom implements FavoriteColorsListView.FavColorListener {

        /**
         * The list position is used as the index into mColors, and then the grid is moved to the
         * same color value.
         */
        public void setColor(int color, int position) {
            setColorByIndex(position);
            mColorGrid.selectColor(color);
        }

        public int getCurrentColor() {
            return mColor;
        }

        public void setCurrentColorViewVisibility(int visibility) {
            mNewCurrentColor.setVisibility(visibility);
        }
    }

    /**
     * An index outside mColors makes get throw before any field or view changes.
     */
    private void setColorByIndex(int colorIndex) {
        CWColor color = mColors.get(colorIndex);
        mColor = color.getColor();
        mColorIndex = colorIndex;
        mNewCurrentColor.setColor(color.getColor());
        // the favorite list only exists when a recent color controller was given
        if (mFavColorListView != null) {
            mFavColorListView.updateColors(color.getColor());
        }
    }
}
