/*
 * Turns a drawable resource id into a Bitmap. decodeResourceReuseExisting hands back the bitmap a
 * BitmapDrawable already holds, while decodeResource tries BitmapFactory decoding first. Both fall
 * back to createNewBitmapFromDrawable, which draws the drawable onto a new ARGB_8888 bitmap at its
 * intrinsic size.
 */
package de.brilaro.android.core.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

object BitmapFactoryCompat {

    /**
     * Drawables without an intrinsic size report -1 here, which createBitmap would reject, so the
     * size is raised to at least one pixel.
     */
    private fun createNewBitmapFromDrawable(drawable: Drawable): Bitmap {
        val width = drawable.intrinsicWidth.coerceAtLeast(1)
        val height = drawable.intrinsicHeight.coerceAtLeast(1)

        val bitmap =
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)

        // The bounds are changed temporarily while drawing, so other code that also synchronizes
        // on this drawable cannot draw it in the meantime.
        synchronized(drawable) {
            val oldBounds = drawable.bounds
            // A drawable paints within its bounds, so these bounds make it fill the whole new
            // bitmap.
            drawable.setBounds(0, 0, width, height)

            val canvas = Canvas(bitmap)
            drawable.draw(canvas)

            drawable.bounds = oldBounds
        }
        return bitmap
    }

    /**
     * Reuses the bitmap of an exisiting bitmap drawable instance.
     */
    @JvmStatic
    fun decodeResourceReuseExisting(context: Context, resId: Int): Bitmap {
        val drawable = context.getDrawable(resId) ?: throw IllegalStateException("Required value was null.")
        if (drawable is BitmapDrawable) {
            // This is the drawable's own bitmap instance, not a new one.
            return drawable.bitmap
        }
        return createNewBitmapFromDrawable(drawable)
    }

    @JvmStatic
    fun decodeResource(context: Context, resId: Int): Bitmap {
        // BitmapFactory returns null for resources it cannot decode as an image, for example
        // vector XML, which leads to the drawable fallback.
        var bitmap = BitmapFactory.decodeResource(context.resources, resId)
        if (bitmap == null) {
            // Unlike decodeResourceReuseExisting, a missing drawable fails here with a
            // NullPointerException.
            val drawable = context.getDrawable(resId)!!
            bitmap =
                createNewBitmapFromDrawable(drawable)
        }

        return bitmap
    }
}
