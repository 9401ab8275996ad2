package de.brilaro.android.emojicompat

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Paint.FontMetrics
import android.text.Spanned

import androidx.emoji.text.EmojiCompat
import androidx.emoji.text.EmojiSpan
import androidx.emoji.text.getTypeface

import de.brilaro.wdg.android.AndroidTextRenderer

import kotlin.math.ceil

class EmojiCompatGlyphRenderer(context: Context) : AndroidTextRenderer {
    private val emojiCompatProvider = EmojiCompatProvider(context)

    private class EmojiPaint(paint: Paint, span: EmojiSpan) : Paint(paint) {
        init {
            typeface = span.getTypeface()
            isFilterBitmap = true
        }
    }

    private class TextRegion(val text: CharSequence, val start: Int, val end: Int)

    /**
     * Draws the given region using the given paint object at the location x / y.
     *
     * This method does handle the font metrics similar to the [Canvas.drawText] methods.
     * Returns the measured width of the region.
     */
    private fun drawEmojiGlyph(
        canvas: Canvas,
        region: TextRegion,
        x: Float,
        y: Float,
        paint: Paint
    ): Float {
        val fontMetrics = paint.fontMetrics
        val textSize = paint.textSize
        val width = paint.measureText(region.text, region.start, region.end)
        val height = -fontMetrics.top + fontMetrics.bottom

        // render the emoji into a bitmap at up to three times the text size (at most 256px),
        // then draw it scaled down onto the target canvas using bitmap filtering
        val scale = textSize.times(3.0f).coerceAtMost(256f).div(textSize)

        val scaledTextX = width.times(scale)
        val scaledTextY = height.times(scale)

        /**
         * Sizes round up, e.g. width 38.5 at scale 3 gives 116 px.
         */
        val emojiBitmap = Bitmap.createBitmap(
            ceil(scaledTextX).toInt(),
            ceil(scaledTextY).toInt(),
            Bitmap.Config.ARGB_8888
        )
        val emojiCanvas = Canvas(emojiBitmap)
        val emojiSaveCount = emojiCanvas.save()
        emojiCanvas.scale(scale, scale, 0f, 0f)
        try {
            // A baseline at -top puts the top edge of the glyph box at row 0 of the bitmap.
            emojiCanvas.drawText(
                region.text,
                region.start,
                region.end,
                0f,
                -fontMetrics.top,
                paint
            )
        } finally {
            emojiCanvas.restoreToCount(emojiSaveCount)
        }

        val canvasSaveCount = canvas.save()
        val invScale = 1.0f.div(scale)
        /**
         * In the 1/scale space every coordinate is multiplied by scale, and adding top moves from
         * baseline y up to the box top. Example: y 100, top -38, scale 3 draws at 186 scaled, 62
         * on screen.
         */
        canvas.scale(invScale, invScale, 0f, 0f)
        try {
            // EmojiPaint has bitmap filtering on, so the downscale is smoothed.
            canvas.drawBitmap(
                emojiBitmap,
                x.times(scale),
                y.times(scale).plus(fontMetrics.top.times(scale)),
                paint
            )
        } finally {
            canvas.restoreToCount(canvasSaveCount)
        }
        /**
         * Frees the pixel memory now rather than at collection; the bitmap is not used after this.
         */
        emojiBitmap.recycle()

        return width
    }

    override fun drawText(
        canvas: Canvas,
        text: CharSequence,
        start: Int,
        end: Int,
        x: Float,
        y: Float,
        paint: Paint
    ) {
        // Blocks until EmojiCompat is loaded and throws on timeout or a failed load, because
        // process needs a loaded instance.
        emojiCompatProvider.get()
        val emojiProcessed = EmojiCompat.get().process(text, start, end, Integer.MAX_VALUE, 1)
        if (emojiProcessed is Spanned) {
            // split the text per region: plain text is drawn directly, emoji spans are drawn by ourselves
            var drawnUntil = start
            // drawnUntil is the index after the last drawn region, cursorX the x where the next region starts.
            var cursorX = x
            for (span in emojiProcessed.getSpans(start, end, EmojiSpan::class.java)) {
                val emojiPaint = EmojiPaint(paint, span)

                val region = TextRegion(
                    emojiProcessed,
                    emojiProcessed.getSpanStart(span),
                    emojiProcessed.getSpanEnd(span)
                )

                // draw the text, from last emoji span to current emoji span start
                if (region.start - drawnUntil > 0) {
                    canvas.drawText(
                        emojiProcessed,
                        drawnUntil,
                        region.start,
                        cursorX,
                        y,
                        paint
                    )
                    // forward the caret per measured width to draw our emoji
                    cursorX += paint.measureText(emojiProcessed, drawnUntil, region.start)
                }
                // Adjacent emoji spans leave drawnUntil equal to the next span start, so no empty text run
                // is drawn between them.
                drawnUntil = region.end

                // The caret advances by the width measured with the emoji typeface, not by the
                // bitmap width.
                cursorX += drawEmojiGlyph(
                    canvas,
                    region,
                    cursorX,
                    y,
                    emojiPaint
                )
            }

            // open region may be: last emoji span is the end of this text, nothing to do then.
            if (end - drawnUntil > 0) {
                // or may be: some text at last
                canvas.drawText(emojiProcessed, drawnUntil, end, cursorX, y, paint)
            }
        } else {
            // unable to apply any emoji rendering
            // nothing to do, just use the original paint
            canvas.drawText(text, start, end, x, y, paint)
        }
    }

    private fun enlargedFontMetricsOf(
        paintMetrics: FontMetrics,
        emojiMetrics: FontMetrics
    ): FontMetrics {
        // top and ascent are negative above the baseline, so minOf keeps the taller extent, e.g.
        // -30 vs -36 gives -36. descent and bottom are positive, so maxOf applies. leading stays
        // 0.
        return FontMetrics().also {
            // use the max extents of both metrics
            it.top = minOf(paintMetrics.top, emojiMetrics.top)
            it.ascent = minOf(paintMetrics.ascent, emojiMetrics.ascent)
            it.descent = maxOf(paintMetrics.descent, emojiMetrics.descent)
            it.bottom = maxOf(paintMetrics.bottom, emojiMetrics.bottom)
        }
    }

    override fun getTextFontMetrics(paint: Paint, text: CharSequence): FontMetrics {
        // Same load requirement as drawText.
        emojiCompatProvider.get()
        val emojiProcessed = EmojiCompat.get().process(text, 0, text.length, Integer.MAX_VALUE, 1)
        if (emojiProcessed is Spanned) {
            val spans = emojiProcessed.getSpans(0, text.length, EmojiSpan::class.java)
            // Only the first emoji span's typeface is merged into the metrics.
            val span = spans.firstOrNull() ?: return paint.fontMetrics
            val emojiPaint = EmojiPaint(paint, span)
            return enlargedFontMetricsOf(paint.fontMetrics, emojiPaint.fontMetrics)
        } else {
            return paint.fontMetrics
        }
    }
}
