/*
 * Lists photo sources for a ListView, mixing the source manager's visible sources with extra
 * sources behind one ICustomSource interface. The list is fixed at construction except for
 * addSource, which appends and refreshes. getView uses a source's own preview when it supplies
 * one. Otherwise it builds a card from the source's title, description and icon resources. Clicks
 * on any row go to the listener set through setOnViewClicked.
 */
package de.brilaro.cewe.applib.core.ui.views.filepicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import de.brilaro.android.filepicker.SourceAdapterMerged;
import de.brilaro.android.sourcemanager.ISourceManager;
import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.maic.service.MaicService;
import de.brilaro.cewe.applib.core.maic.views.MaicEventsSource;
import de.brilaro.cewe.applib.core.ui.views.photomyne.PhotomyneDetector;
import de.brilaro.cewe.applib.core.ui.views.photomyne.PhotomyneViewProvider;

import java.util.ArrayList;
import java.util.List;

import std.datasource.abstractions.dao.Id;

/**
 * An adapter which overlays all ISources by enhancing with custom sources (e.g. maic), which are not declared in the SourceManager itself and may provide custom views.
 * Wraps all the ISources and calls it methods within this adapter.
 */
public class AllSourcesAdapter extends BaseAdapter {
    private ArrayList<ICustomSource> mSources = new ArrayList<>();
    private OnCustomSourceClickedListener mListener;

    public AllSourcesAdapter(Context ctx) {
        // Each visible manager source is wrapped so it fits ICustomSource; hidden ones are left
        // out.
        for (ISourceManager.ISource source : SM.get().getSources()) {
            if (source.isVisible()) {
                mSources.add(new WrapperISource(source));
            }
        }

        if (MaicService.isMaicEnabled()) {
            // Placed first, ahead of every manager source.
            mSources.add(0, new MaicEventsSource());
        }

        // Example: with three visible sources plus the Maic entry the size is 4, so the Photomyne
        // entry goes to index 4, the end; with eight entries it goes to index 5.
        if (PhotomyneDetector.showPhotomyne(ctx)) {
            // Inserted at position 5, or at the end if the list is shorter, counted after the Maic entry has been added.
            mSources.add(Math.min(5, mSources.size()), new PhotomyneViewProvider());
        }
    }

    @Override
    public int getCount() {
        return mSources.size();
    }

    @Override
    public Object getItem(int position) {
        return mSources.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not used; each call returns the source's preview or a newly built default
        // card.
        ICustomSource source = mSources.get(position);

        View preview = source.getPreview(parent.getContext());

        if (preview == null) {
            // create default preview
            SourceAdapterMerged.ViewSourceHolder holder = new SourceAdapterMerged.ViewSourceHolder(parent.getContext());
            holder.getDescription().setText(parent.getContext().getString(source.getDescriptionStringId()));
            holder.getImage().setImageDrawable(parent.getContext().getDrawable(source.getPreviewIconId()));
            holder.getName().setText(parent.getContext().getString(source.getTitleStringId()));

            preview = holder.getView();
            preview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        preview.setOnClickListener(v -> {
            // The listener is read at click time, so one set after the row was built still
            // receives the click, and a null listener makes the click do nothing.
            OnCustomSourceClickedListener listener = mListener;
            if (listener != null) {
                listener.onClick(source);
            }
        });

        return preview;
    }

    public void addSource(ICustomSource source) {
        mSources.add(source);
        notifyDataSetChanged();
    }

    public interface IChangeRunnable {
        void onNewSelection(List<Id> selection);
    }

    public void setOnViewClicked(OnCustomSourceClickedListener listener) {
        mListener = listener;
    }

    public interface ICustomSource {
        int getTitleStringId();

        int getDescriptionStringId();

        boolean colorIcon();

        int getPreviewIconId();

        View getView(Context ctx);

        /**
         * May return null, in which case getView builds the default card from the resource ids.
         */
        View getPreview(Context ctx);

        boolean isOnlineSource();
    }

    public interface OnCustomSourceClickedListener {
        void onClick(AllSourcesAdapter.ICustomSource source);
    }
}
