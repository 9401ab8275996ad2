/*
 * Shows the visible sources of the source manager as tiles in a vertical grid and passes a tapped
 * source to the registered listener. setUpSourceAdapter must run first: it copies the currently
 * visible sources into a SourcesAdapter, and until then getAdapters is empty and taps do nothing.
 * The click handler reads mAdapter and mListener when a tap happens, so after destroyView clears
 * both, taps no longer reach the listener. Each tile's opacity is decided when the adapter builds
 * it, from mGrayoutOfflineSources and the current network state.
 */
package de.brilaro.android.filepicker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.android.core.ui.mvw.widgets.MVW_BasicScrollList;
import de.brilaro.android.core.ui.mvw.widgets.MVW_GridVertFixedSize;
import de.brilaro.android.fileselection.IFileSelection;
import de.brilaro.android.sourcemanager.ContextProvider;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The root of a file picker: the visible photo sources of the source manager as tiles (icon, name
 * and description) in a grid centred in the picker, one column on phones and two on tablets. A
 * tap on a tile opens the source through the {@link OnOpenSourceListener}.
 */
public class FilePickerViewSources implements IViewSources {

    /**
     * Told when a source's tile is tapped.
     */
    public interface OnOpenSourceListener {
        void onOpenSource(ISourceManager.ISource source);
    }

    private final MVW_GridVertFixedSize mGrid;
    private SourcesAdapter mAdapter;
    private OnOpenSourceListener mListener;
    private boolean mGrayoutOfflineSources = false;

    public FilePickerViewSources(Context context) {
        mGrid = new MVW_GridVertFixedSize(context);
        mGrid.setGravity(Gravity.CENTER_HORIZONTAL);
        // Two columns on tablets and one elsewhere, each row 80 dip high.
        mGrid.setDesiredColumnsCountAndRowHeight(UIProperties.IsScreenTablet() ? 2 : 1, UIProperties.dipToPix(80));
        mGrid.setChildrenClickable(true);
        mGrid.getClickedHandler().registerListner((clickedView, position) -> {
            // The listener is read once so that the null check and the call use the same value.
            OnOpenSourceListener listener = mListener;
            // Taps before setUpSourceAdapter, after destroyView, or at a position outside the list
            // are ignored; with three sources, a tap at position 3 does nothing.
            if (mAdapter != null && listener != null && position >= 0 && position < mAdapter.getCount()) {
                listener.onOpenSource(mAdapter.getItem(position));
            }
        });
    }

    @Override
    public List<Adapter> getAdapters() {
        // Empty until setUpSourceAdapter has run, and again after destroyView.
        return mAdapter == null ? Collections.emptyList() : Collections.singletonList(mAdapter);
    }

    @Override
    public void setPaddingLayout(int left, int top, int right, int bottom) {
        mGrid.setPaddingLayout(left, top, right, bottom);
    }

    /**
     * @param grayoutOfflineSources true to show the tiles of online sources faded while the
     *                              device has no network
     */
    @Override
    public void setGrayoutOfflineSources(boolean grayoutOfflineSources) {
        mGrayoutOfflineSources = grayoutOfflineSources;
        // Without an adapter only the flag is stored, and it takes effect when tiles are first
        // built.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View getView() {
        return mGrid;
    }

    /**
     * Lists the sources that are visible now.
     */
    @Override
    public void setUpSourceAdapter(ContextProvider cp, IFileSelection selection) {
        List<ISourceManager.ISource> sources = new ArrayList<>();
        // The list is taken once, so a source that becomes visible later appears only after this
        // method is called again.
        for (ISourceManager.ISource source : SM.get().getSources()) {
            if (source.isVisible()) {
                sources.add(source);
            }
        }
        // Replaces any earlier adapter, so a repeat call refreshes the grid with the current
        // sources.
        mAdapter = new SourcesAdapter(cp.getContext(), sources);
        mGrid.setAdapter(mAdapter);
    }

    @Override
    public MVW_BasicScrollList getScrollList() {
        return mGrid;
    }

    @Override
    public void setOnOpenSourceListener(OnOpenSourceListener listener) {
        mListener = listener;
    }

    @Override
    public void destroyView() {
        // Clearing both fields is what makes the click handler ignore later taps.
        mListener = null;
        mAdapter = null;
    }

    /**
     * Takes the grid out of the view it was shown in.
     */
    @Override
    public void onViewRemove() {
        if (mGrid.getParent() instanceof ViewGroup) {
            ((ViewGroup) mGrid.getParent()).removeView(mGrid);
        }
    }

    private boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private class SourcesAdapter extends BaseAdapter {
        private final Context mContext;
        private final List<ISourceManager.ISource> mSources;

        SourcesAdapter(Context context, List<ISourceManager.ISource> sources) {
            mContext = context;
            mSources = sources;
        }

        @Override
        public int getCount() {
            return mSources.size();
        }

        @Override
        public ISourceManager.ISource getItem(int position) {
            return mSources.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are only positions, so they are not stable if the list is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ISourceManager.ISource source = getItem(position);
            // A source that supplies its own preview view is used as it is; otherwise a generic
            // tile is filled from the source's title, description and icon resources.
            View view = source.getPreview(mContext);
            if (view == null) {
                SourceAdapterMerged.ViewSourceHolder holder = new SourceAdapterMerged.ViewSourceHolder(mContext);
                holder.getName().setText(source.getTitleStringId());
                holder.getDescription().setText(source.getDescriptionStringId());
                holder.getImage().setImageResource(source.getPreviewIconId());
                view = holder.getView();
            }
            // A tile is faded only when all three hold: fading is on, the source is online-only,
            // and the device has no connection; for example, a device-storage source stays at full
            // opacity even with no network.
            boolean unreachable = mGrayoutOfflineSources && source.isOnlineSource() && !isOnline(mContext);
            // Opacity is set on every build because views are not reused with a known previous
            // state.
            view.setAlpha(unreachable ? 0.4f : 1f);
            return view;
        }
    }
}
