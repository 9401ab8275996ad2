package de.brilaro.android.core.ui.mvw.model;

import android.widget.BaseAdapter;

/**
 * Base of the adapters that modular views show: a {@link BaseAdapter}, whose data set observers
 * the modular view registers, so that its notifications rebuild the shown items.
 */
public abstract class MVAbsAdapter extends BaseAdapter {

    /**
     * Tells the observers that items were added at the end; for them the data set changed.
     */
    public void notifyDataSetAdded() {
        notifyDataSetChanged();
    }
}
