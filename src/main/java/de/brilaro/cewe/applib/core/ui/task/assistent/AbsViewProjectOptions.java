package de.brilaro.cewe.applib.core.ui.task.assistent;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.applib.calendar.ui.task.assistent.AssistentItem;
import de.brilaro.core.concurrent.Forked;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.slf4j.LoggerFactory;

/**
 * The options of an assistant step (e.g. the styles of a product) as tiles with their picture and
 * caption. One option is selected (framed); tapping a tile selects it and tells the listener,
 * which goes on with it. How the tiles are arranged is the subclass's ({@link #arrangeTiles}).
 */
public abstract class AbsViewProjectOptions extends FrameLayout {

    /**
     * Told when the user has tapped an option.
     */
    public interface ListenerAssistent {
        /**
         * @param tile the tile of the option that was tapped
         */
        void onOptionChosen(View tile);
    }

    private static final int COLOR_SELECTED = Color.rgb(0, 102, 204);

    protected final int mColumns;
    protected final int mWidth;
    protected final int mHeight;
    private final List<AssistentItem> mItems = new ArrayList<>();
    private final List<View> mTiles = new ArrayList<>();
    private ListenerAssistent mListener;

    /**
     * @param columns the number of tiles side by side, -1 for as many as the width takes
     * @param width   the width the options may take
     * @param height  the height the options may take
     */
    public AbsViewProjectOptions(Context context, int columns, int width, int height) {
        super(context);
        mColumns = columns;
        mWidth = width;
        mHeight = height;
    }

    /**
     * Shows the options. The one marked selected ({@link AssistentItem#isSelected()}) is framed.
     *
     * @param singleRow whether the tiles stand in one row instead of several
     * @param footer    shown below the tiles, null for none
     */
    public void setInformationTiles(List<AssistentItem> items, boolean singleRow, View footer) {
        mItems.clear();
        mItems.addAll(items);
        mTiles.clear();
        for (AssistentItem item : mItems) {
            mTiles.add(createTile(item));
        }
        updateSelection();
        removeAllViews();
        arrangeTiles(mTiles, singleRow, getHeader(), footer);
    }

    public void setListernerAssistent(ListenerAssistent listener) {
        mListener = listener;
    }

    /**
     * The selected option, null if there is none.
     */
    public AssistentItem getSelectedItem() {
        for (AssistentItem item : mItems) {
            if (item.isSelected()) {
                return item;
            }
        }
        return null;
    }

    /**
     * The id of the selected option, null if there is none.
     */
    public String getSelectedInformation() {
        final AssistentItem item = getSelectedItem();
        return item == null ? null : item.getId();
    }

    /**
     * Shown above the tiles; none by default.
     */
    protected View getHeader() {
        return null;
    }

    /**
     * Puts the tiles (in their order), the header and the footer (either may be null) into this
     * view.
     */
    protected abstract void arrangeTiles(List<View> tiles, boolean singleRow, View header, View footer);

    /**
     * The width of a tile when the given number stand side by side in the given width.
     */
    protected int getTileWidth(int available, int perRow) {
        return Math.max(1, available / Math.max(1, perRow));
    }

    private View createTile(final AssistentItem item) {
        final LinearLayout tile = new LinearLayout(getContext());
        tile.setOrientation(LinearLayout.VERTICAL);
        tile.setGravity(Gravity.CENTER_HORIZONTAL);
        final int padding = UIProperties.dipToPix(6);
        tile.setPadding(padding, padding, padding, padding);

        final ImageView image = new AppCompatImageView(getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setAdjustViewBounds(true);
        if (item.getDrawableResource() != 0) {
            image.setImageResource(item.getDrawableResource());
        }
        tile.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        loadImage(image, item.getSmallDrawable());

        if (item.getCaption() != null && !item.getCaption().isEmpty()) {
            final TextView caption = new AppCompatTextView(getContext());
            caption.setText(item.getCaption());
            caption.setGravity(Gravity.CENTER_HORIZONTAL);
            caption.setTextColor(Color.WHITE);
            tile.addView(caption);
        }

        tile.setOnClickListener(v -> {
            for (AssistentItem other : mItems) {
                other.setSelected(other == item);
            }
            updateSelection();
            final ListenerAssistent listener = mListener;
            if (listener != null) {
                listener.onOptionChosen(v);
            }
        });
        return tile;
    }

    private void loadImage(final ImageView image, final Future<Drawable> drawable) {
        if (drawable == null) {
            return;
        }
        Forked.forkIgnoreInterrupt(() -> {
            try {
                final Drawable loaded = drawable.get();
                if (loaded != null) {
                    main.runLater(() -> image.setImageDrawable(loaded));
                }
            } catch (ExecutionException e) {
                LoggerFactory.getLogger(AbsViewProjectOptions.class).warn("the picture of an option failed to load", e);
            }
        });
    }

    private void updateSelection() {
        for (int i = 0; i < mTiles.size(); i++) {
            final boolean selected = mItems.get(i).isSelected();
            final GradientDrawable frame = new GradientDrawable();
            frame.setCornerRadius(UIProperties.dipToPix(4));
            frame.setStroke(UIProperties.dipToPix(selected ? 3 : 0), selected ? COLOR_SELECTED : Color.TRANSPARENT);
            mTiles.get(i).setBackground(frame);
            mTiles.get(i).setSelected(selected);
        }
    }
}
