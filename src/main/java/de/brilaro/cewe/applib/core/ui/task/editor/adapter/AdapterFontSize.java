package de.brilaro.cewe.applib.core.ui.task.editor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The font sizes in points for a wheel, one for each point from {@link #getSizeStart()} on: the
 * item at a position is the size start + position.
 */
public class AdapterFontSize extends BaseAdapter {

    private static final int SIZE_START = 6;
    private static final int SIZE_END = 72;

    private final Context mContext;

    public AdapterFontSize(Context context) {
        mContext = context;
    }

    /**
     * The smallest size, at position 0.
     */
    public int getSizeStart() {
        return SIZE_START;
    }

    @Override
    public int getCount() {
        return SIZE_END - SIZE_START + 1;
    }

    @Override
    public Integer getItem(int position) {
        return SIZE_START + position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : UtilAdapterText.createItemView(mContext);
        view.setText(String.valueOf(getItem(position)));
        return view;
    }
}
