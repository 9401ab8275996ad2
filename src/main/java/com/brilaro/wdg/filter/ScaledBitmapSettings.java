package com.brilaro.wdg.filter;

import de.brilaro.property.DefineFloat;
import de.brilaro.property.PropertyWrite;

/**
 * Settings of a filter that draws at a scale relative to the original image.
 */
public interface ScaledBitmapSettings {
    /**
     * The scale of the filtered bitmap relative to the original; 1 by default.
     */
    @DefineFloat(value = 1f, min = 0f)
    PropertyWrite<Float> bitmapScale();
}
