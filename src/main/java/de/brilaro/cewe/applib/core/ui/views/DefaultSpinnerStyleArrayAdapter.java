package de.brilaro.cewe.applib.core.ui.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A spinner adapter in the app's spinner style that shows each item by the text
 * {@link #getStringForItem} gives for it, in the closed spinner and in its drop down.
 */
public abstract class DefaultSpinnerStyleArrayAdapter<T> extends ArrayAdapter<T> {

    public DefaultSpinnerStyleArrayAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * The text shown for the item.
     */
    protected abstract String getStringForItem(T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return withText(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return withText(super.getDropDownView(position, convertView, parent), position);
    }

    private View withText(View view, int position) {
        if (view instanceof TextView) {
            ((TextView) view).setText(getStringForItem(getItem(position)));
        }
        return view;
    }
}
