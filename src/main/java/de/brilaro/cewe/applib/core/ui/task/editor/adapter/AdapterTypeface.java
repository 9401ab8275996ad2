/*
 * Lists the typefaces of the family last given to setFontFamily, and none before that or after
 * null. Each row shows the typeface's family name drawn in the Android typeface behind it. When
 * there is no such typeface, the default font with the bold or italic of the typeface's font style
 * stands in, so the rows still look different. Setting a family makes the wheel ask for its count
 * and rows again.
 */
package de.brilaro.cewe.applib.core.ui.task.editor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilaro.wdg.FontFamily;
import com.brilaro.wdg.FontStyle;
import com.brilaro.wdg.ITypeface;

import java.util.Collections;
import java.util.List;

/**
 * The typefaces (regular, bold, italic...) of one font family for a wheel: each shows the
 * family's name in that typeface.
 */
public class AdapterTypeface extends BaseAdapter {

    private final Context mContext;
    /**
     * Null until setFontFamily is called; typefaces() then gives an empty list, so the count is 0.
     */
    private FontFamily mFontFamily;

    public AdapterTypeface(Context context) {
        mContext = context;
    }

    /**
     * Shows the typefaces of this family.
     */
    public void setFontFamily(FontFamily fontFamily) {
        mFontFamily = fontFamily;
        notifyDataSetChanged();
    }

    private List<ITypeface> typefaces() {
        // The empty list is only read here, never changed.
        return mFontFamily == null ? Collections.emptyList() : mFontFamily.getTypefaces();
    }

    @Override
    public int getCount() {
        return typefaces().size();
    }

    @Override
    public ITypeface getItem(int position) {
        // The position must lie below getCount(), or the list's get throws.
        return typefaces().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : UtilAdapterText.createItemView(mContext);
        ITypeface typeface = getItem(position);
        view.setText(typeface.getFamilyName());
        Typeface android = UtilAdapterText.toAndroidTypeface(typeface);
        if (android != null) {
            view.setTypeface(android);
        } else {
            // without the font itself, its style shows the difference
            FontStyle style = typeface.getFontStyle();
            // A null style counts as neither bold nor italic, so it falls through to NORMAL.
            boolean bold = style != null && style.getWeight() == FontStyle.Weight.BOLD_WEIGHT;
            boolean italic = style != null && style.getSlant() == FontStyle.Slant.ITALIC_SLANT;
            // Both flags are tested first: bold and italic give BOLD_ITALIC, bold alone gives
            // BOLD, italic alone gives ITALIC, neither gives NORMAL.
            view.setTypeface(Typeface.DEFAULT, bold && italic ? Typeface.BOLD_ITALIC : bold ? Typeface.BOLD : italic ? Typeface.ITALIC : Typeface.NORMAL);
        }
        return view;
    }
}
