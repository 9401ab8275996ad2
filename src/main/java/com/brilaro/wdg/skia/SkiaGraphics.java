/*
 * STAND-IN: the app's Skia port is a native library that is not rebuilt here. SkiaGraphics hands
 * out the Android graphics backend (android.graphics, itself Skia based), which does the same
 * drawing, decoding and encoding.
 */
package com.brilaro.wdg.skia;

import com.brilaro.wdg.IGraphics;

import de.brilaro.wdg.android.AndroidGraphics;

/**
 * The graphics backend the engines render with.
 */
public final class SkiaGraphics {
    private SkiaGraphics() {
    }

    public static IGraphics getInstance() {
        return AndroidGraphics.getInstance();
    }
}
