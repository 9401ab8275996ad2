/*
 * Decodes images from a data source pool into Android bitmaps and reports their dimensions,
 * choosing an SVG path or a raster path for each id. An id counts as SVG if its last segment or
 * its stored display name contains ".svg". SVGs always report the fixed 10000×10000 dimension,
 * while raster images report the dimension read by UtilBitmap.getRotatedDimension. Both decode
 * paths call Interrupt.check between costly steps, so cancelled work stops early.
 */
package de.brilaro.cewe.grendelppm.util

import android.graphics.Bitmap
import android.graphics.Canvas

import com.caverock.androidsvg.SVG
import com.brilaro.wdg.Dimension
import com.brilaro.wdg.UtilBitmap
import com.brilaro.wdg.bitmap.BitmapLookAndFeelFactory
import com.brilaro.wdg.bitmap.StandardBitmapLoader

import de.brilaro.core.concurrent.Interrupt
import de.brilaro.core.math.UtilMath
import de.brilaro.wdg.android.AndroidBitmap
import de.brilaro.wdg.android.AndroidGraphics

import kotlin.math.roundToInt

import std.Result
import std.datasource.DS
import std.datasource.DataSourcePool
import std.datasource.VFS
import std.datasource.abstractions.dao.DTDisplayName
import std.datasource.abstractions.dao.Id

object UtilBitmapDecoder {

    // fixed dimension reported for SVG images
    private val svgDefaultDimension = Dimension(10000, 10000)

    private fun isSvg(dsp: DataSourcePool, id: Id): Boolean {
        // Because || short-circuits, the data source is read for the display name only when the id
        // itself has no ".svg".
        return id.lastSegment.contains(".svg", ignoreCase = true) ||
            DS.get(dsp, id).get()[DTDisplayName::class.java].get("")
                .contains(".svg", ignoreCase = true)
    }

    private fun decodeBitmapDimension(dsp: DataSourcePool, id: Id, crop: Boolean): Dimension {
        // getOrThrowCause { it } unwraps the result and passes a failure's cause through
        // unchanged.
        return UtilBitmap.getRotatedDimension(
            AndroidGraphics.getInstance(),
            dsp,
            id,
            VFS.getCache(),
            crop,
        ).getOrThrowCause { it }
    }

    fun decodeImageDimension(dsp: DataSourcePool, id: Id, crop: Boolean): Dimension {
        return if (isSvg(dsp, id)) {
            svgDefaultDimension
        } else {
            decodeBitmapDimension(dsp, id, crop)
        }
    }

    private fun decodeSVG(
        dsp: DataSourcePool,
        id: Id,
        maxWidth: Int,
        maxHeight: Int
    ): Pair<Dimension, Bitmap> {
        val w: Float
        val h: Float
        val svg = DS.read(dsp, id) { inp ->
            Result.ok(SVG.getFromInputStream(inp))
        }.get()

        Interrupt.check()
        // Example: a document with width 0 and viewBox 0 0 200 100 uses w=200 and h=100.
        if (svg.documentHeight > 0f && svg.documentWidth > 0f) { // fall back if width or height is set to 0 explicitly
            w = svg.documentWidth
            h = svg.documentHeight
        } else {
            w = svg.documentViewBox.width()
            h = svg.documentViewBox.height()
        }

        val factor = UtilMath.fitInside(
            w.toDouble(),
            h.toDouble(),
            maxWidth,
            maxHeight,
        )

        // The bitmap size is w and h times the factor, rounded. A factor of 0.25 on 200×100 gives
        // 50×25.
        val bmp = Bitmap.createBitmap(
            (w * factor).roundToInt(),
            (h * factor).roundToInt(),
            Bitmap.Config.ARGB_8888
        )

        // Writing w and h back gives the document the size that the canvas scale below maps onto
        // the bitmap, even when the viewBox fallback was used.
        svg.documentWidth = w
        svg.documentHeight = h

        val canvas = Canvas(bmp)
        // The scale is the bitmap size divided by w and h, not the factor, so the rounded pixel
        // size is filled exactly.
        canvas.scale(
            (bmp.width / w.toDouble()).toFloat(),
            (bmp.height / h.toDouble()).toFloat(),
        )
        svg.renderToCanvas(canvas)
        Interrupt.check()
        // The fixed SVG dimension is returned, not the bitmap size, which matches what
        // decodeImageDimension reports.
        return svgDefaultDimension to bmp
    }


    private fun decodeBitmap(
        dsp: DataSourcePool,
        id: Id,
        maxWidth: Int,
        maxHeight: Int,
    ): Pair<Dimension, Bitmap> {
        // The reported dimension is read with crop false, while decodeImageDimension passes the
        // caller's flag.
        val dimension = decodeBitmapDimension(dsp, id, false)
        Interrupt.check()
        val res = BitmapLookAndFeelFactory
            .fitInside(AndroidGraphics.getInstance(), maxWidth, maxHeight)
            .execute(
                dsp, id, StandardBitmapLoader.EXACT
            )

        if (res.bitmap.isPresent) {
            val bitmap = (res.bitmap.get() as AndroidBitmap).unwrap()
            Interrupt.check()
            return dimension to bitmap
        } else {
            // When no bitmap is produced, the first recorded decoder error is thrown as an
            // exception.
            throw res.decoderError[0].asException()
        }
    }

    /**
     * Its Pair<Dimension, Bitmap> result has the shape that DecodingResult.imageOf expects from
     * its getImage supplier.
     */
    fun decode(
        dsp: DataSourcePool,
        id: Id,
        maxWidth: Int,
        maxHeight: Int,
    ): Pair<Dimension, Bitmap> {

        return if (isSvg(dsp, id)) {
            decodeSVG(dsp, id, maxWidth, maxHeight)
        } else {
            decodeBitmap(dsp, id, maxWidth, maxHeight)
        }
    }
}
