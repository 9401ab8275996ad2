/*
 * Supplies image inputs to the rendering context straight from the data source pool. Sizes are
 * decoded once per id and cached. getBitmap reuses that cached size to clamp the requested
 * resolution before decoding the full image. Whenever decoding does not yield an image, it falls
 * back to a shared 1×1 transparent input.
 */
package de.brilaro.cewe.grendelppm.context

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper

import de.brilaro.cewe.grendelppm.util.DecodingResult
import de.brilaro.cewe.grendelppm.util.UtilBitmapDecoder
import de.brilaro.grendel.integration.ContextInputBindings
import de.brilaro.grendel.integration.Input

import std.datasource.DataSourcePool
import std.datasource.abstractions.dao.Id

class ImmediateInputBindings(
    val dsp: DataSourcePool,
    private val verifyInput: Boolean
) : ContextInputBindings() {

    /**
     * Keyed by the id string. Non-size results are cached too, so an id whose size decode failed
     * once is not decoded again by this instance.
     */
    private var cache = HashMap<String, DecodingResult>()

    private fun decodeImageSize(id: String, verifyInput: Boolean): DecodingResult {
        return cache.getOrPut(id) {
            DecodingResult.sizeOf {
                UtilBitmapDecoder.decodeImageDimension(dsp, Id.parse(id).get(), verifyInput)
            }
        }
    }

    override fun getBitmapSize(id: String?, sizes: IntArray?) {
        if (id != null && sizes != null) {
            val result = decodeImageSize(id, verifyInput)
            when (result) {
                is DecodingResult.Size -> {
                    sizes[0] = result.dimension.width
                    sizes[1] = result.dimension.height
                }
                else -> {
                    // Any failed size decode reports 1×1, matching the dummy input that getBitmap
                    // returns for the same id.
                    sizes[0] = 1
                    sizes[1] = 1
                }
            }

        }
    }

    private fun decodeImage(id: String, width: Int, height: Int): DecodingResult {
        val sizeResult = decodeImageSize(id, verifyInput)

        return if (sizeResult !is DecodingResult.Size) {
            sizeResult
        } else {
            var reqWidth = width
            var reqHeight = height
            // Both dimensions are replaced together when either one is too large: a 4000×3000
            // source requested at 5000×2000 is decoded at 4000×3000.
            if (reqWidth > sizeResult.width || reqHeight > sizeResult.height) {
                reqWidth = sizeResult.width
                reqHeight = sizeResult.height
            }
            val dsId = Id.parse(id).get()
            DecodingResult.imageOf {
                UtilBitmapDecoder.decode(
                    dsp,
                    dsId,
                    reqWidth,
                    reqHeight
                )
            }
        }
    }

    /**
     * id and whOutputSize must be non-null, and whOutputSize[0] and whOutputSize[1] hold the width and height.
     */
    override fun getBitmap(id: String?, whOutputSize: DoubleArray?, inOutLtrbRegion: DoubleArray?): Input {
        val width = whOutputSize!![0].toInt()
        val height = whOutputSize[1].toInt()
        val result = decodeImage(id!!, width, height) as? DecodingResult.Image ?: return dummyInput
        return try {
            context.createInput(result.bitmap, doubleArrayOf(0.0, 0.0, 0.0, 0.0))
        } finally {
            // The decoded bitmap is recycled later from the main thread's queue, after createInput
            // has returned, whether or not createInput threw.
            Handler(Looper.getMainLooper()).post {
                result.bitmap.recycle()
            }
        }
    }

    /**
     * Created on first use and then reused for every failed decode.
     */
    private val dummyInput by lazy {
        val bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.TRANSPARENT)
        context.createInput(bitmap, doubleArrayOf(0.0, 0.0, 0.0, 0.0))
    }

    override fun delete() {
        // nothing to delete
    }
}
