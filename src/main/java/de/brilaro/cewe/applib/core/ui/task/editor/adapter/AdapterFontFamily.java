/*
 * Feeds a wheel with the font manager's families, asking the manager for its list on every count,
 * item and view call, so nothing is kept here. Each row is a recycled or new item from
 * UtilAdapterText that shows the family's name in the family's first typeface.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilaro.wdg.FontFamily;
import com.brilaro.wdg.FontManager;

import java.util.List;

/**
 * The font families of the font manager for a wheel: each shows its name in its own font.
 */
public class AdapterFontFamily extends BaseAdapter {

    private final Context mContext;
    private final FontManager mFontManager;

    public AdapterFontFamily(Context context, FontManager fontManager) {
        mContext = context;
        mFontManager = fontManager;
    }

    /**
     * The list is fetched anew on each call, so the count and the items always come from the
     * manager's current list.
     */
    private List<FontFamily> families() {
        return mFontManager.getFontFamilies();
    }

    @Override
    public int getCount() {
        return families().size();
    }

    @Override
    public FontFamily getItem(int position) {
        return families().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different family once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : UtilAdapterText.createItemView(mContext);
        FontFamily family = getItem(position);
        view.setText(family.getName());
        // A family with no typefaces, or whose first typeface has no Android typeface behind it,
        // gets null. Setting it anyway still replaces the typeface a recycled view kept from
        // another family.
        Typeface typeface = family.getTypefaces().isEmpty() ? null : UtilAdapterText.toAndroidTypeface(family.getTypefaces().get(0));
        view.setTypeface(typeface);
        return view;
    }
}
