/*
 * Represents the outcome of decoding an image as an error, as a size only, or as a size with a
 * bitmap. The companion factories run the supplied decoder and turn any thrown failure into Error,
 * except interrupts, which are rethrown so that cancelled work is not reported as a decoding
 * error.
 */
package de.brilaro.cewe.grendelppm.util

import android.graphics.Bitmap

import com.brilaro.wdg.Dimension

import de.brilaro.core.concurrent.Interrupt

sealed class DecodingResult {

    class Error(val t: Throwable) : DecodingResult()
    open class Size(val dimension: Dimension) : DecodingResult() {
        val width: Int
            get() = dimension.width
        val height: Int
            get() = dimension.height
    }

    /**
     * Image extends Size, so a check for Size also matches an Image and gives it width and height.
     */
    class Image(dimension: Dimension, val bitmap: Bitmap) : Size(dimension)

    companion object {
        private fun runCatchingRethrowInterrupt(function: () -> DecodingResult): DecodingResult {
            return try {
                function()
            } catch (t: Throwable) {
                Interrupt.rethrow(t) // may rethrow interrupt
                Error(t) // and otherwise, just wrap all others
            }
        }

        fun sizeOf(getDimension: () -> Dimension) = runCatchingRethrowInterrupt {
            Size(
                getDimension()
            )
        }
        fun imageOf(getImage: () -> Pair<Dimension, Bitmap>) = runCatchingRethrowInterrupt {
            getImage().let { (dimension, bitmap) ->
                Image(dimension, bitmap)
            }
        }
    }
}
