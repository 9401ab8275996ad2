package com.brilaro.wdg.filter;

import com.brilaro.wdg.IBitmap;

/**
 * A filter that measures the original once (prepare) before it is run, and frees what it measured
 * afterwards (unprepare).
 */
public interface ImageFilterStateful<S extends FilterSettings> extends ImageFilter<S> {
    void prepare(FilterContext<S> context, IBitmap bitmap);

    void unprepare();
}
