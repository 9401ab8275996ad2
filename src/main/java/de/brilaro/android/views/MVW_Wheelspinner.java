package de.brilaro.android.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinners side by side, one column for each adapter. A touch on an item of a column selects it;
 * the selected item of each column is highlighted and scrolled into the middle.
 */
public class MVW_Wheelspinner extends LinearLayout {

    public interface OnItemChangedListener {
        /**
         * @param viaTouch true when the user chose the item, false when the code selected it
         */
        void onItemChanged(Adapter adapter, int position, boolean viaTouch);
    }

    public interface OnItemClickedListener {
        /**
         * The item that was selected already was touched.
         */
        void onSelectedItemClicked(Adapter adapter, int position);

        /**
         * Another item than the selected one was touched (and is selected now).
         */
        void onItemClicked(Adapter adapter, int position);
    }

    private final List<ListAdapter> mAdapters = new ArrayList<>();
    private final List<ListView> mColumns = new ArrayList<>();
    private OnItemChangedListener mOnItemChanged;
    private OnItemClickedListener mOnItemClicked;

    public MVW_Wheelspinner(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void setOnItemChangedListener(OnItemChangedListener listener) {
        mOnItemChanged = listener;
    }

    public void setOnItemClickedListener(OnItemClickedListener listener) {
        mOnItemClicked = listener;
    }

    /**
     * Makes one column for each adapter, in this order.
     */
    public void setMultipleAdapters(ListAdapter[] adapters) {
        removeAllViews();
        mAdapters.clear();
        mColumns.clear();
        for (ListAdapter adapter : adapters) {
            final ListView column = new ListView(getContext());
            column.setAdapter(adapter);
            column.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            column.setSelector(new ColorDrawable(0x402196F3));
            column.setOnItemClickListener((parent, view, position, id) -> onClicked(adapter, column, position));
            mAdapters.add(adapter);
            mColumns.add(column);
            addView(column, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * @param minWidth the minimal width of the adapter's column in pixels
     */
    public void setMinimumWidthByAdapter(Adapter adapter, int minWidth) {
        final int index = mAdapters.indexOf(adapter);
        if (index >= 0) {
            mColumns.get(index).setMinimumWidth(minWidth);
            final LayoutParams lp = (LayoutParams) mColumns.get(index).getLayoutParams();
            lp.width = minWidth;
            lp.weight = 0;
            mColumns.get(index).setLayoutParams(lp);
        }
    }

    /**
     * Selects the item of the adapter's column, as the code's choice.
     */
    public void selectChildBy(Adapter adapter, int position) {
        final int index = mAdapters.indexOf(adapter);
        if (index < 0 || position < 0 || position >= adapter.getCount()) {
            return;
        }
        select(mColumns.get(index), position);
        if (mOnItemChanged != null) {
            mOnItemChanged.onItemChanged(adapter, position, false);
        }
    }

    private void onClicked(ListAdapter adapter, ListView column, int position) {
        final boolean wasSelected = column.getTag() instanceof Integer && (Integer) column.getTag() == position;
        if (wasSelected) {
            if (mOnItemClicked != null) {
                mOnItemClicked.onSelectedItemClicked(adapter, position);
            }
            return;
        }
        select(column, position);
        if (mOnItemChanged != null) {
            mOnItemChanged.onItemChanged(adapter, position, true);
        }
        if (mOnItemClicked != null) {
            mOnItemClicked.onItemClicked(adapter, position);
        }
    }

    private static void select(ListView column, int position) {
        column.setTag(position);
        column.setItemChecked(position, true);
        column.post(() -> column.setSelectionFromTop(position, Math.max(0, column.getHeight() / 2 - rowHeight(column) / 2)));
    }

    private static int rowHeight(ListView column) {
        return column.getChildCount() > 0 ? column.getChildAt(0).getHeight() : 0;
    }
}
