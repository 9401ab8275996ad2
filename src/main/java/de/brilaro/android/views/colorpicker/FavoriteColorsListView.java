package de.brilaro.android.views.colorpicker;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.List;

import de.brilaro.android.core.ui.UIProperties;

/**
 * The colours used last, as a column of swatches below the current colour. A click on one chooses
 * it; while the latest used colour is the current one, it stands for the current colour view,
 * which is hidden then.
 */
public class FavoriteColorsListView extends LinearLayout {

    /**
     * What the list works on.
     */
    public interface FavColorListener {
        /**
         * @param position the position of the colour in this list
         */
        void setColor(int color, int position);

        int getCurrentColor();

        void setCurrentColorViewVisibility(int visibility);
    }

    private final RecentColorController mController;
    private final FavColorListener mListener;

    public FavoriteColorsListView(Context context, RecentColorController controller, FavColorListener listener) {
        super(context);
        setOrientation(VERTICAL);
        mController = controller;
        mListener = listener;
        rebuild();
    }

    /**
     * The colour was chosen: it becomes the latest used one.
     */
    public void updateColors(int color) {
        mController.addColor(color);
        rebuild();
    }

    private void rebuild() {
        removeAllViews();
        final List<Integer> colors = mController.getColors();
        final int size = UIProperties.GetMinSize();
        final int margin = UIProperties.GetMarginMin();
        for (int i = 0; i < colors.size(); i++) {
            final int color = colors.get(i);
            final int position = i;
            final NewCurrentColorView swatch = new NewCurrentColorView(getContext(), color, 0xFF808080);
            swatch.setOnClickListener(v -> mListener.setColor(color, position));
            final LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(0, margin, 0, 0);
            addView(swatch, lp);
        }
        final boolean latestIsCurrent = !colors.isEmpty() && colors.get(0) == mListener.getCurrentColor();
        mListener.setCurrentColorViewVisibility(latestIsCurrent ? GONE : VISIBLE);
    }
}
