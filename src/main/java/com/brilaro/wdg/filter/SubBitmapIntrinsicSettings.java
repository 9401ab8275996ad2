package com.brilaro.wdg.filter;

import com.brilaro.wdg.SubBitmapIntrinsics;

import de.brilaro.property.DefineObject;
import de.brilaro.property.PropertyWrite;

/**
 * Settings of a filter that acts on a part of the image only.
 */
public interface SubBitmapIntrinsicSettings {
    /**
     * The part of the image to filter; empty (the default) means the whole image.
     */
    @DefineObject(factory = SubBitmapIntrinsics.EmtpyFactory.class)
    PropertyWrite<SubBitmapIntrinsics> subBitmap();
}
