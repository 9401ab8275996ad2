/*
 * Builds an editor bar as a vertical layout: a header with the title and an optional filter
 * button, above a horizontally scrolling row of views that a ListAdapter makes. Setting an
 * adapter, any change the adapter reports, and setting a drag export each rebuild the whole row in
 * fillRow, which also gives each item a long-press listener. A long press starts a drag when
 * setDnDExport has supplied both a context and a handler, and the handler returns a transferable
 * for that item. The drag begins at the item's centre, measured in the context layer's
 * coordinates, with a translucent snapshot of the item as its shadow.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.dndbars;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.dnd.DnDContext;
import de.brilaro.android.core.ui.dnd.Transferable;
import de.brilaro.cewe.applib.core.ui.task.editor.dnd.DnDEHandler;
import de.brilaro.cewe.applib.core.ui.task.editor.views.ViewBarTools;

/**
 * A bar of the editor (layouts, backgrounds, texts, refinements...) that a tool of the tool bar
 * opens: a title with an optional filter button, and a row of the adapter's items, which the
 * user drags onto the page by a long press ({@link #setDnDExport(DnDContext, DnDEHandler)}).
 */
public class ViewBarDnD extends LinearLayout {

    private final Class<? extends ViewBarTools.ToolType> mToolType;
    private final int mResIdTitle;
    private final LinearLayout mRow;
    private final ImageButton mBtnFilter;
    private ListAdapter mAdapter;
    private DnDContext mDnDContext;
    private DnDEHandler mExportHandler;
    /**
     * One observer is shared by every adapter, so setAdapter can unregister it from the old
     * adapter before registering it on the new one; both a change and an invalidation rebuild the
     * whole row.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    /**
     * @param toolType        the tool that opens the bar
     * @param hasFilterButton true: the title has a filter button, hidden until
     *                        {@link #showFilterButtonIfPresent()}
     * @param resIdTitle      the title
     */
    public ViewBarDnD(Context context, Class<? extends ViewBarTools.ToolType> toolType, boolean hasFilterButton, int resIdTitle) {
        super(context);
        mToolType = toolType;
        mResIdTitle = resIdTitle;
        setOrientation(VERTICAL);
        // Alpha 0xE0 is 224 of 255, so the dark grey background is nearly opaque.
        setBackgroundColor(Color.argb(0xE0, 0x30, 0x30, 0x30));
        final int padding = UIProperties.GetPadding();
        setPadding(padding, padding, padding, padding);

        final LinearLayout header = new LinearLayout(context);
        header.setOrientation(HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        final TextView title = new TextView(context);
        title.setText(resIdTitle);
        title.setTextColor(Color.WHITE);
        // Width 0 with weight 1 lets the title take all the header space the filter button leaves,
        // which keeps the button at the right end.
        header.addView(title, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        if (hasFilterButton) {
            mBtnFilter = new ImageButton(context);
            mBtnFilter.setBackgroundColor(Color.TRANSPARENT);
            // GONE rather than INVISIBLE, so the hidden button takes no header space until
            // showFilterButtonIfPresent.
            mBtnFilter.setVisibility(GONE);
            header.addView(mBtnFilter, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            // A null button marks a bar without a filter, and the three filter setters below then
            // do nothing.
            mBtnFilter = null;
        }
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The row sits in a scroll view so that items wider than the bar together can be scrolled
        // sideways.
        final HorizontalScrollView scroll = new HorizontalScrollView(context);
        mRow = new LinearLayout(context);
        mRow.setOrientation(HORIZONTAL);
        scroll.addView(mRow, new HorizontalScrollView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public Class<? extends ViewBarTools.ToolType> getToolType() {
        return mToolType;
    }

    /**
     * @return the title, which is also the name of the bar's tool
     */
    public int getResIdTitle() {
        return mResIdTitle;
    }

    /**
     * Shows the adapter's items in the row, and follows its changes.
     */
    public void setAdapter(ListAdapter adapter) {
        // Unregistering first stops the old adapter's later changes from rebuilding this bar's
        // row.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        // The row is rebuilt at once; with a null adapter this just empties it.
        fillRow();
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * @return the view the items are dragged out of
     */
    public View getDraggableView() {
        return mRow;
    }

    /**
     * Long-pressing an item starts a drag of what the handler gives for it, with the item's
     * picture under the finger.
     */
    public void setDnDExport(DnDContext context, DnDEHandler handler) {
        mDnDContext = context;
        mExportHandler = handler;
        fillRow();
    }

    public void showFilterButtonIfPresent() {
        if (mBtnFilter != null) {
            mBtnFilter.setVisibility(VISIBLE);
        }
    }

    public void setFilterButtonRes(Drawable drawable) {
        if (mBtnFilter != null) {
            mBtnFilter.setImageDrawable(drawable);
        }
    }

    public void setListenerBtnFilter(View.OnClickListener listener) {
        if (mBtnFilter != null) {
            mBtnFilter.setOnClickListener(listener);
        }
    }

    private void fillRow() {
        // Each call discards all item views and asks the adapter for new ones, passing null as the
        // convert view, so no earlier view is reused.
        mRow.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        final int margin = UIProperties.GetMargin();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final View item = mAdapter.getView(i, null, mRow);
            final LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, 0, margin, 0);
            mRow.addView(item, lp);
            // The index is copied per item so that each listener reports the adapter position of
            // its own view.
            final int position = i;
            item.setOnLongClickListener(v -> startDrag(v, position));
        }
    }

    private boolean startDrag(View item, int position) {
        // Returning false leaves the long press unconsumed while no export has been set.
        if (mDnDContext == null || mExportHandler == null) {
            return false;
        }
        final Transferable transferable = mExportHandler.createTransferable(item, position);
        if (transferable == null) {
            return false;
        }
        // Both locations are on the screen; subtracting the layer's origin gives the item's centre
        // inside the layer. Example: layer at (0, 100), item at (40, 300) and 80 by 60 in size, so
        // the drag point is (40 + 40, 200 + 30) = (80, 230).
        final int[] layer = new int[2];
        final int[] at = new int[2];
        mDnDContext.getLayer().getLocationOnScreen(layer);
        item.getLocationOnScreen(at);
        return mDnDContext.startDrag(item, transferable, shadowOf(item),
                at[0] - layer[0] + item.getWidth() / 2f, at[1] - layer[1] + item.getHeight() / 2f);
    }

    private Drawable shadowOf(View item) {
        // An item with no size yet cannot be copied, since Bitmap.createBitmap rejects a zero
        // width or height; the drag then gets a null shadow.
        if (item.getWidth() <= 0 || item.getHeight() <= 0) {
            return null;
        }
        final Bitmap bitmap = Bitmap.createBitmap(item.getWidth(), item.getHeight(), Bitmap.Config.ARGB_8888);
        item.draw(new Canvas(bitmap));
        final BitmapDrawable shadow = new BitmapDrawable(getResources(), bitmap);
        // Alpha 0xC0 is 192 of 255, so the shadow is about three quarters opaque and the page
        // shows through it.
        shadow.setAlpha(0xC0);
        return shadow;
    }
}
