package com.brilaro.wdg.filter;

import com.brilaro.wdg.DecErr;
import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.IDestroyable;
import com.brilaro.wdg.UtilBitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import std.Result;
import std.datasource.DSHandle;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.VFS;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

/**
 * Runs a list of filter settings, one filter after the other, on a bitmap of one original image.
 * Filter instances are kept for the life of the stack, so a stack must be destroyed.
 */
public final class FilterStack implements IDestroyable {

    /**
     * The original image of the stack; its size is read when first asked for, from the entry, else
     * from the image data of the source, as the renderer reads it.
     */
    static final class OriginData {
        private final Object mSourceAccess;
        private final DTO mSourceDataObject;
        private Dimension mDimension;

        OriginData(Object sourceAccess, DTO sourceDataObject, Dimension dimension) {
            mSourceAccess = sourceAccess;
            mSourceDataObject = sourceDataObject;
            mDimension = dimension;
        }

        synchronized Dimension getDimension() {
            if (mDimension == null) {
                mDimension = UtilBitmap.getRotatedDimension(mSourceDataObject);
            }
            final Id id = mSourceDataObject == null ? null : mSourceDataObject.get(DTId.class, null);
            if (mDimension == null && id != null && mSourceAccess instanceof DSHandle) {
                final Result<Dimension, DecErr> read = UtilBitmap.getRotatedDimension(null, (DSHandle) mSourceAccess, id, VFS.getCache(), false);
                mDimension = read.isOk() ? read.get() : null;
            }
            return mDimension;
        }

        Object getSourceAccess() {
            return mSourceAccess;
        }

        DTO getSourceDataObject() {
            return mSourceDataObject;
        }
    }

    private final OriginData mOrigin;
    private final Map<String, ImageFilter<FilterSettings>> mFilters = new HashMap<>();
    private boolean mDestroyed;

    private FilterStack(OriginData origin) {
        mOrigin = origin;
    }

    /**
     * A stack for an image of a data source; filters may load the original again from it.
     */
    public static FilterStack createWithOrigin(DataSourcePool pool, DTO entry) {
        return new FilterStack(new OriginData(pool, entry, null));
    }

    /**
     * A stack for an image of which only the size is known.
     */
    public static FilterStack createWithOriginDimension(Dimension dimension) {
        return new FilterStack(new OriginData(null, null, dimension));
    }

    /**
     * Runs each enabled settings' filter on bitmap, in order. Throws IllegalArgumentException if a
     * filter does not support the bitmap's pixel format.
     */
    public void run(List<? extends FilterSettings> settings, IBitmap bitmap) {
        if (mDestroyed) {
            throw new IllegalStateException("filter stack is destroyed");
        }
        for (FilterSettings s : settings) {
            if (!Boolean.TRUE.equals(s.enabled().get())) {
                continue;
            }
            String id = s.filterId().get();
            ImageFilter<FilterSettings> filter = mFilters.get(id);
            if (filter == null) {
                filter = ImageFilterFactory.create(id);
                mFilters.put(id, filter);
            }
            if (!filter.getSupportedFormats().contains(bitmap.getPixelFormat())) {
                throw new IllegalArgumentException("filter " + id + " does not support " + bitmap.getPixelFormat());
            }
            FilterContext<FilterSettings> ctx = new FilterContext<>(s, mOrigin);
            if (filter instanceof ImageFilterStateful) {
                ImageFilterStateful<FilterSettings> stateful = (ImageFilterStateful<FilterSettings>) filter;
                stateful.prepare(ctx, bitmap);
                try {
                    stateful.run(ctx, bitmap);
                } finally {
                    stateful.unprepare();
                }
            } else {
                filter.run(ctx, bitmap);
            }
        }
    }

    /**
     * Destroys the filters that hold resources.
     */
    @Override
    public void destroy() {
        if (mDestroyed) {
            return;
        }
        mDestroyed = true;
        List<ImageFilter<FilterSettings>> filters = new ArrayList<>(mFilters.values());
        mFilters.clear();
        for (ImageFilter<FilterSettings> f : filters) {
            if (f instanceof IDestroyable) {
                ((IDestroyable) f).destroy();
            }
        }
    }

    @Override
    public boolean isDestroyed() {
        return mDestroyed;
    }
}
