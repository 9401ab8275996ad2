/*
 * Wraps a ListAdapter so a RecyclerView can show it: count, view type and id are passed straight
 * through, and each row's frame keeps the view the list adapter last returned, so that view can be
 * offered back as the convert view on the next bind. The observer registered in the constructor
 * turns every change or invalidation into a full refresh, because a ListAdapter reports no finer
 * detail.
 */
package de.brilaro.adapter_tools;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Shows a ListAdapter in a RecyclerView: each row is the list adapter's view for the position,
 * reused as its convert view, and a change of the list adapter's data refreshes the RecyclerView.
 */
public class RecyclerViewAdapter<A extends ListAdapter> extends RecyclerView.Adapter<RecyclerViewAdapter.Holder> {
    private final A mAdapter;

    public RecyclerViewAdapter(A adapter) {
        mAdapter = adapter;
        // RecyclerView refuses to change this once observers are registered, so it must be copied
        // here, before the adapter is attached.
        setHasStableIds(adapter.hasStableIds());
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * A row: a frame that holds the list adapter's view.
     */
    public static class Holder extends RecyclerView.ViewHolder {
        final FrameLayout mFrame;

        Holder(FrameLayout frame) {
            super(frame);
            mFrame = frame;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(frame);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The frame holds at most one child, the view from its previous bind, which becomes the
        // convert view; a new frame has none and passes null.
        View convert = holder.mFrame.getChildCount() > 0 ? holder.mFrame.getChildAt(0) : null;
        View view = mAdapter.getView(position, convert, holder.mFrame);
        // If the list adapter reused the convert view, that view already sits in the frame and
        // nothing needs to move.
        if (view != convert) {
            holder.mFrame.removeAllViews();
            // addView throws if the child still has a parent, so a returned view held by another
            // parent is detached from it first.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            holder.mFrame.addView(view);
        }
    }

    @Override
    public int getItemCount() {
        return mAdapter.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView pools holders by this type, so a frame's old child is only offered as a
        // convert view to rows of the same list adapter view type.
        return mAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return mAdapter.getItemId(position);
    }
}
