package com.brilaro.wdg.filter;

import com.brilaro.wdg.Dimension;

import std.datasource.DTO;

/**
 * What a filter gets besides the bitmap: its settings and the original image the bitmap shows.
 */
public class FilterContext<S extends FilterSettings> {

    /**
     * The original image: its upright size and, when known, the data source and entry it comes
     * from (so a filter can load it again at another size).
     */
    public class Origin {
        private final FilterStack.OriginData mData;

        Origin(FilterStack.OriginData data) {
            mData = data;
        }

        /**
         * The upright size of the original image.
         */
        public Dimension getDimension() {
            return mData.getDimension();
        }

        /**
         * The data source or data source pool the original is read from, or null.
         */
        public Object getSourceAccess() {
            return mData.getSourceAccess();
        }

        /**
         * The data source entry of the original, or null.
         */
        public DTO getSourceDataObject() {
            return mData.getSourceDataObject();
        }
    }

    private final S mSettings;
    private final Origin mOrigin;

    FilterContext(S settings, FilterStack.OriginData origin) {
        mSettings = settings;
        mOrigin = new Origin(origin);
    }

    public S getSettings() {
        return mSettings;
    }

    public Origin getOrigin() {
        return mOrigin;
    }
}
