package de.brilaro.applib.eventbox.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import androidx.lifecycle.MutableLiveData;

import de.brilaro.cewe.applib.eventbox.R;
import de.brilaro.cewe.event_box.downloader.EventBoxStyleDownloader.DesignElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import std.datasource.abstractions.dao.Id;

/**
 * The designs to choose from for an event box, each a tile with the box's outer cover made with the
 * design and the user's photo; a null entry stands for the box without a design. The chosen one is
 * checked and held in the given LiveData. The entry {@link #LOAD_MORE_VIEW} is a button that asks
 * for the list again: the adapter is then invalidated.
 */
public class AdapterEventboxDesigns extends BaseAdapter {

    /** The entry of the button that loads the list again. */
    public static final DesignElement LOAD_MORE_VIEW = new DesignElement("", false);

    private static final int TYPE_DESIGN = 0;
    private static final int TYPE_LOAD_MORE = 1;

    private final int mArticleId;
    private final List<DesignElement> mDesigns;
    private final Id mPhoto;
    private final MutableLiveData<DesignElement> mChosen;
    private final List<String> mWhitelist;
    private final Runnable mOnError;

    /**
     * @param photo     the photo the previews show on the outer cover
     * @param chosen    holds the chosen design
     * @param whitelist the designs offered to customers; the others get a warning (empty: no
     *                  warning)
     * @param onError   runs when a preview can't be made
     */
    public AdapterEventboxDesigns(int articleId, List<DesignElement> designs, Id photo, MutableLiveData<DesignElement> chosen,
                                  List<String> whitelist, Runnable onError) {
        mArticleId = articleId;
        mDesigns = new ArrayList<>(designs);
        mPhoto = photo;
        mChosen = chosen;
        mWhitelist = whitelist;
        mOnError = onError;
    }

    @Override
    public int getCount() {
        return mDesigns.size();
    }

    @Override
    public DesignElement getItem(int position) {
        return mDesigns.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position) == LOAD_MORE_VIEW ? TYPE_LOAD_MORE : TYPE_DESIGN;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final DesignElement design = getItem(position);
        if (design == LOAD_MORE_VIEW) {
            Button button = convertView instanceof Button ? (Button) convertView : new Button(parent.getContext());
            button.setText(R.string.retry);
            button.setOnClickListener(v -> notifyDataSetInvalidated());
            return button;
        }

        ViewDesignSelectionTile tile = convertView instanceof ViewDesignSelectionTile
                ? (ViewDesignSelectionTile) convertView : new ViewDesignSelectionTile(parent.getContext());
        // a tile in the list keeps the layout params that its list gave it
        if (tile.getLayoutParams() == null) {
            tile.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        tile.setup(mArticleId, design, mPhoto, mOnError);
        tile.setSelected(Objects.equals(mChosen.getValue(), design));
        tile.setWarning(design != null && !mWhitelist.isEmpty() && !mWhitelist.contains(design.designElementId));
        tile.setTest(design != null && design.test);
        tile.setOnClickListener(v -> {
            mChosen.setValue(design);
            notifyDataSetChanged();
        });
        return tile;
    }
}
