package de.brilaro.cewe.applib.core.ui.task.editor.adapter;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brilaro.wdg.TextStyle;

import java.util.ArrayList;
import java.util.List;

import de.brilaro.cewe.applib.core.ui.task.editor.UIS_Editor;

/**
 * The text boxes of the texts bar: each is a text style (font and size), shown by its font's name
 * in that font; dragged onto the page it makes a text area in that style, or gives the text area
 * it is dropped on that style.
 */
public class AdapterTextboxes extends BaseAdapter {

    /** The largest size a text box is shown in, in sp. */
    private static final float MAX_SHOWN_SP = 28f;

    protected final UIS_Editor mEditor;
    private final List<TextStyle> mStyles;

    public AdapterTextboxes(UIS_Editor editor, List<TextStyle> styles) {
        mEditor = editor;
        mStyles = new ArrayList<>(styles);
    }

    @Override
    public int getCount() {
        return mStyles.size();
    }

    @Override
    public TextStyle getItem(int position) {
        return mStyles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TextView view = convertView instanceof TextView ? (TextView) convertView : UtilAdapterText.createItemView(mEditor.getContext());
        final TextStyle style = getItem(position);
        view.setText(style.getTypeface().getFamilyName());
        view.setTypeface(UtilAdapterText.toAndroidTypeface(style.getTypeface()));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.min(style.getTextSize(), MAX_SHOWN_SP));
        return view;
    }
}
