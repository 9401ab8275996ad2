package com.brilaro.wdg.filter;

import com.brilaro.wdg.IBitmap;
import com.brilaro.wdg.PixelFormat;

import java.util.List;
import java.util.Set;

/**
 * An effect that changes a bitmap in place, driven by settings of type S.
 */
public interface ImageFilter<S extends FilterSettings> {
    /**
     * The named presets of the settings; the first is the default.
     */
    List<Template<S>> getTemplates();

    /**
     * Applies the filter to bitmap, which has one of the supported formats.
     */
    void run(FilterContext<S> context, IBitmap bitmap);

    Set<PixelFormat> getSupportedFormats();

    String getId();

    int getVersion();
}
