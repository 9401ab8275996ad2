/*
 * Flattens a bitmap into an int array with three entries per pixel, red, green and blue, each in
 * 0..255, in row order; the alpha byte is dropped.
 */
@file:JvmName("ActualImageExtension")

package de.obberix.maic.image

import android.graphics.Bitmap
import java.nio.IntBuffer

fun Bitmap.toRgbIntArray(): IntArray =
    with(IntBuffer.allocate(width * height * 3)) {
        val arrayOfPixels = IntArray(width * height)
        getPixels(arrayOfPixels, 0, width, 0, 0, width, height)
        for (i in arrayOfPixels.indices) {
            val colorPixel = arrayOfPixels[i]
            val red = colorPixel shr 16 and 255 // R - value
            val green = colorPixel shr 8 and 255 // G - value
            val blue = colorPixel and 255 // B - value

            put(red)
            put(green)
            put(blue)
        }
        // Returns the buffer's backing array, which holds width*height*3 values once every pixel
        // has been put.
        array()
    }
