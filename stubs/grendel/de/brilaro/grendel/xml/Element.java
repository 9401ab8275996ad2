/*
 * Stand-in for the Java side of the app's native grendel renderer (not rebuilt here): a node of the
 * scene that a render context draws. This stand-in draws with android.graphics.
 */
package de.brilaro.grendel.xml;

import android.graphics.Canvas;
import android.graphics.Paint;

import de.brilaro.grendel.Context;

public abstract class Element {

    protected final Context mContext;

    /**
     * @param context the render context the element belongs to; may be null
     */
    protected Element(Context context) {
        mContext = context;
    }

    /**
     * Draws the element onto the canvas, whose transform maps the element's coordinates.
     *
     * @param context the context that renders, which gives the images
     */
    public abstract void draw(Canvas canvas, Context context);

    /**
     * @return the paint color of the red, green, blue and alpha components in 0..1
     */
    static int toColor(float r, float g, float b, float a) {
        return (clamp(a) << 24) | (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(float f) {
        return Math.max(0, Math.min(255, Math.round(f * 255f)));
    }

    static Paint newPaint() {
        return new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }
}
