package de.brilaro.android.core.ui.model;

import android.view.View;
import android.view.ViewGroup;

/**
 * An adapter that gives views for measuring only: they get the size of the item, but need not
 * show its content.
 */
public interface IAdapterViewSize {

    /**
     * Like Adapter.getView, for measuring the item.
     */
    View getSize(int position, View convertView, ViewGroup parent);
}
