package de.brilaro.cewe.applib.core.ui.task.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import org.slf4j.LoggerFactory;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.Scale;
import com.brilaro.wdg.UtilBitmap;

import de.brilaro.android.core.concurrent.main;
import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.wdg.android.AndroidBitmap;
import de.brilaro.wdg.android.AndroidGraphics;

import std.Result;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * The backgrounds of the editor's backgrounds bar, from which the user drags one onto a page:
 * each shows as a square tile with a small picture of the background, read from the data sources
 * of the pool in the background.
 */
public abstract class AbsAdapterBackgrounds extends BaseAdapter {

    /**
     * A background that can be set on a page: the edit engine puts its id into the page's
     * production background area.
     */
    public interface IBackground {
        Id getUri();
    }

    /** The edge of a tile, in dp. */
    private static final int TILE_DP = 72;

    protected final Context mContext;
    private final DataSourcePool mPool;

    /**
     * @param pool where the backgrounds' pictures are read from
     */
    protected AbsAdapterBackgrounds(Context context, DataSourcePool pool) {
        mContext = context;
        mPool = pool;
    }

    /**
     * @return the backgrounds shown, in their order
     */
    protected abstract List<IBackground> getBackgrounds();

    @Override
    public int getCount() {
        return getBackgrounds().size();
    }

    @Override
    public IBackground getItem(int position) {
        return getBackgrounds().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ImageView view;
        final int edge = UIProperties.dipToPix(TILE_DP);
        if (convertView instanceof ImageView) {
            view = (ImageView) convertView;
        } else {
            view = new ImageView(mContext);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setLayoutParams(new AbsListView.LayoutParams(edge, edge));
        }
        final Id uri = getItem(position).getUri();
        view.setTag(uri);
        view.setImageBitmap(null);
        view.setBackgroundColor(Color.LTGRAY);
        Forked.fork(() -> {
            final Result<IBitmap, ?> decoded = UtilBitmap.decodeBitmap(AndroidGraphics.getInstance(), mPool, uri, Scale.scaleToFitOutside(edge, edge));
            if (decoded.hasErr()) {
                LoggerFactory.getLogger(AbsAdapterBackgrounds.class).warn("no picture of the background {}", uri);
                return;
            }
            final Bitmap bitmap = ((AndroidBitmap) decoded.get()).unwrap();
            main.runLater(() -> {
                // the tile may show another background by now
                if (uri.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            });
        });
        return view;
    }
}
