package de.brilaro.android.core.ui.mvw.views;

import android.content.Context;
import android.widget.Adapter;

/**
 * The basic modular view: a {@link ModularViewGroup} that tells a listener when it gets a new
 * adapter. Subclasses give the layout through {@link #createLayoutStart()}.
 */
public abstract class MVBasic extends ModularViewGroup {

    /**
     * Told when the view shows the items of another adapter.
     */
    public interface OnNewAdapterListener {
        void onNewAdapter(Adapter adapter);
    }

    private OnNewAdapterListener mOnNewAdapterListener;

    public MVBasic(Context context) {
        super(context);
    }

    public void setOnNewAdapterListener(OnNewAdapterListener listener) {
        mOnNewAdapterListener = listener;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        final boolean isNew = adapter != getAdapter();
        super.setAdapter(adapter);
        if (isNew && mOnNewAdapterListener != null) {
            mOnNewAdapterListener.onNewAdapter(adapter);
        }
    }
}
