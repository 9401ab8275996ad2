/*
 * Derives per-pixel arrays from a bitmap by running each RGB triple from toRgbIntArray through
 * rgb2ycbcr, keeping three entries per pixel; the luminance variant then keeps only the first
 * entry of each triple.
 */
package de.obberix.maic.image

import android.graphics.Bitmap

fun Bitmap.toLuminanceIntArray(): IntArray {
    val yCrCb = toYCrCbIntArray()
    val intBuffer = IntArray(yCrCb.size / 3)

    for (i in yCrCb.indices step 3) {
        // Luma sits at every third index, so entry i belongs to pixel i/3.
        intBuffer[i / 3] = yCrCb[i]
    }
    return intBuffer
}

fun Bitmap.toYCrCbIntArray(): IntArray {
    val arrayOfPixels = toRgbIntArray()
    val intBuffer = IntArray(arrayOfPixels.size)
    for (i in arrayOfPixels.indices step 3) {
        val (y, cr, cb) = rgb2ycbcr(arrayOfPixels[i], arrayOfPixels[i + 1], arrayOfPixels[i + 2])
        intBuffer[i] = y
        intBuffer[i + 1] = cb
        intBuffer[i + 2] = cr
    }
    return intBuffer
}
