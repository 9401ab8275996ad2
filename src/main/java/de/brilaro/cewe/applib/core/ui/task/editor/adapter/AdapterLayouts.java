package de.brilaro.cewe.applib.core.ui.task.editor.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import de.brilaro.android.core.ui.UIProperties;
import de.brilaro.cewe.resources.layout.Area;
import de.brilaro.cewe.resources.layout.Template;

/**
 * The layouts bar's layouts: each is drawn as a page of the page's proportions with its areas,
 * the photos dark (brown where the layout gives them an effect) and the texts light; dragged onto
 * a page, a layout arranges it.
 */
public class AdapterLayouts extends BaseAdapter {

    /** The height of a tile, in dp. */
    private static final int TILE_DP = 72;

    private final Context mContext;
    private final List<Template> mLayouts;
    private final float mPageWidth;
    private final float mPageHeight;

    /**
     * @param pageWidth  the width of the page the layouts are for, in the layouts' unit (mm)
     * @param pageHeight the height of the page
     */
    public AdapterLayouts(Context context, List<Template> layouts, float pageWidth, float pageHeight) {
        mContext = context;
        mLayouts = new ArrayList<>(layouts);
        mPageWidth = pageWidth > 0 ? pageWidth : 1f;
        mPageHeight = pageHeight > 0 ? pageHeight : 1f;
    }

    @Override
    public int getCount() {
        return mLayouts.size();
    }

    @Override
    public Template getItem(int position) {
        return mLayouts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int height = UIProperties.dipToPix(TILE_DP);
        final int width = Math.max(1, Math.round(height * mPageWidth / mPageHeight));
        final ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(mContext);
        // the bar's row wraps its items: the drawable has no size of its own
        view.setMinimumWidth(width);
        view.setMinimumHeight(height);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageDrawable(new LayoutDrawable(getItem(position)));
        return view;
    }

    /**
     * A page with the areas of the layout.
     */
    private class LayoutDrawable extends Drawable {
        private final Template mTemplate;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        LayoutDrawable(Template template) {
            mTemplate = template;
        }

        @Override
        public void draw(Canvas canvas) {
            final Rect b = getBounds();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(b, mPaint);
            final float sx = b.width() / mPageWidth;
            final float sy = b.height() / mPageHeight;
            for (Area a : mTemplate.getLayout().getAreas()) {
                mPaint.setColor(a.getKind() != Area.Kind.IMAGE ? Color.rgb(0xD8, 0xD8, 0xC0)
                        : a.getEffects().isEmpty() ? Color.rgb(0x60, 0x80, 0xA0) : Color.rgb(0xA0, 0x78, 0x50));
                canvas.drawRect(b.left + a.getLeft() * sx, b.top + a.getTop() * sy, b.left + (a.getLeft() + a.getWidth()) * sx,
                        b.top + (a.getTop() + a.getHeight()) * sy, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(Color.GRAY);
            canvas.drawRect(b, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }
}
