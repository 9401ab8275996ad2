package de.obberix.maic.evaluator.duplicates.cedd

import de.obberix.maic.image.rgb2HSV
import kotlin.math.abs
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Colour and edge directivity descriptor: a compact 144-value description of an image's colours
 * per kind of texture, for finding near duplicates.
 *
 * The image is cut into at most 40 x 40 blocks. The texture of a block is classified by five edge
 * filters on the mean brightness of its four quarters (no edge, non-directional, horizontal,
 * vertical, 45 and 135 degrees; a block may have several). Its mean colour is spread fuzzily over
 * 24 colour bins: seven hues (red, orange, yellow, green, cyan, blue, magenta) in three
 * brightnesses each, and black, grey and white. Each texture class of the block adds the colour
 * bins to its own 24 bins. The histogram is normalised and each value quantised to 0..7.
 */
class CEDD {

    /**
     * The descriptor of an image given as three ints (R, G, B, 0..255) per pixel in row order;
     * width is the image's width, the height follows from the array's size. An image smaller than
     * 2 x 2 pixels gives an empty descriptor.
     */
    fun extract(rgb: IntArray, width: Int, height: Int): DoubleArray {
        val w = width
        val h = if (w > 0 && rgb.size == w * height * 3) height else if (w > 0) rgb.size / 3 / w else 0
        if (w < 2 || h < 2) return DoubleArray(0)

        val blocksX = min(BLOCKS, w / 2)
        val blocksY = min(BLOCKS, h / 2)
        val histogram = DoubleArray(TEXTURES * COLOURS)
        val quarter = DoubleArray(4)
        val colours = DoubleArray(COLOURS)

        for (by in 0 until blocksY) {
            val y0 = by * h / blocksY
            val y1 = (by + 1) * h / blocksY
            val ym = (y0 + y1) / 2
            for (bx in 0 until blocksX) {
                val x0 = bx * w / blocksX
                val x1 = (bx + 1) * w / blocksX
                val xm = (x0 + x1) / 2
                var sr = 0.0
                var sg = 0.0
                var sb = 0.0
                quarter.fill(0.0)
                val counts = IntArray(4)
                for (y in y0 until y1) {
                    for (x in x0 until x1) {
                        val i = (y * w + x) * 3
                        val r = rgb[i]
                        val g = rgb[i + 1]
                        val b = rgb[i + 2]
                        sr += r
                        sg += g
                        sb += b
                        val q = (if (y < ym) 0 else 2) + (if (x < xm) 0 else 1)
                        quarter[q] += 0.299 * r + 0.587 * g + 0.114 * b
                        counts[q]++
                    }
                }
                val n = ((y1 - y0) * (x1 - x0)).toDouble()
                for (q in 0 until 4) if (counts[q] > 0) quarter[q] /= counts[q].toDouble()

                fuzzyColour((sr / n).toInt(), (sg / n).toInt(), (sb / n).toInt(), colours)
                for (t in textures(quarter)) {
                    for (c in 0 until COLOURS) histogram[t * COLOURS + c] += colours[c]
                }
            }
        }

        val sum = histogram.sum()
        return DoubleArray(histogram.size) { i ->
            val v = if (sum > 0) histogram[i] / sum else 0.0
            // the square root spreads the small shares of most bins over the 8 levels
            min(7.0, floor(8.0 * sqrt(v)))
        }
    }

    /**
     * Tanimoto distance of two descriptors, 0 (equal) to 100; two empty ones are equal, an empty
     * and a non-empty one are 100 apart.
     */
    fun getDistance(a: DoubleArray, b: DoubleArray): Double {
        if (a.isEmpty() != b.isEmpty()) return 100.0
        var ab = 0.0
        var aa = 0.0
        var bb = 0.0
        for (i in 0 until min(a.size, b.size)) {
            ab += a[i] * b[i]
            aa += a[i] * a[i]
            bb += b[i] * b[i]
        }
        if (aa == 0.0 && bb == 0.0) return 0.0
        val tanimoto = ab / (aa + bb - ab)
        return 100.0 * (1.0 - tanimoto)
    }

    /**
     * The texture classes of a block from the mean brightness of its quarters (top left, top right,
     * bottom left, bottom right).
     */
    private fun textures(q: DoubleArray): List<Int> {
        val vertical = abs(q[0] - q[1] + q[2] - q[3])
        val horizontal = abs(q[0] + q[1] - q[2] - q[3])
        val diagonal45 = abs(SQRT2 * q[0] - SQRT2 * q[3])
        val diagonal135 = abs(SQRT2 * q[1] - SQRT2 * q[2])
        val nonDirectional = abs(2 * q[0] - 2 * q[1] - 2 * q[2] + 2 * q[3])
        val strongest = maxOf(vertical, horizontal, diagonal45, diagonal135, nonDirectional)
        if (strongest < EDGE_THRESHOLD) return listOf(NO_EDGE)
        val out = ArrayList<Int>(5)
        if (nonDirectional / strongest >= NON_DIRECTIONAL_SHARE) out.add(NON_DIRECTIONAL)
        if (horizontal / strongest >= DIRECTIONAL_SHARE) out.add(HORIZONTAL)
        if (vertical / strongest >= DIRECTIONAL_SHARE) out.add(VERTICAL)
        if (diagonal45 / strongest >= DIRECTIONAL_SHARE) out.add(DIAGONAL_45)
        if (diagonal135 / strongest >= DIRECTIONAL_SHARE) out.add(DIAGONAL_135)
        return out
    }

    /**
     * Spreads a colour over the 24 colour bins; the shares add up to 1.
     */
    private fun fuzzyColour(r: Int, g: Int, b: Int, out: DoubleArray) {
        out.fill(0.0)
        val (hue, sat, value) = rgb2HSV(r, g, b)
        val s = sat / 239.0
        val v = value / 255.0
        // low saturation or darkness makes a colour achromatic
        val achromatic = max(ramp(s, 0.35, 0.15), ramp(v, 0.2, 0.08))
        val levels = doubleArrayOf(ramp(v, 0.55, 0.2), triangle(v, 0.2, 0.55, 0.9), ramp(v, 0.55, 0.9))
        val greys = doubleArrayOf(ramp(v, 0.5, 0.1), triangle(v, 0.1, 0.5, 0.9), ramp(v, 0.5, 0.9))

        // hue between two of the seven hue centres, shared linearly between them
        var lower = HUES.size - 1
        for (i in HUES.indices) if (hue >= HUES[i]) lower = i
        val upper = (lower + 1) % HUES.size
        val span = ((HUES[upper] - HUES[lower] + 360) % 360).toDouble()
        val toUpper = ((hue - HUES[lower] + 360) % 360) / span
        val hueShares = DoubleArray(HUES.size)
        hueShares[lower] += 1.0 - toUpper
        hueShares[upper] += toUpper

        for (i in HUES.indices) {
            for (l in 0 until 3) out[i * 3 + l] = (1.0 - achromatic) * hueShares[i] * levels[l]
        }
        for (l in 0 until 3) out[HUES.size * 3 + l] = achromatic * greys[l]
        val sum = out.sum()
        if (sum > 0) for (i in out.indices) out[i] /= sum
    }

    /** 1 at or beyond full, 0 at or beyond zero, linear between */
    private fun ramp(x: Double, zero: Double, full: Double): Double =
        ((x - zero) / (full - zero)).coerceIn(0.0, 1.0)

    private fun triangle(x: Double, left: Double, peak: Double, right: Double): Double = when {
        x <= left || x >= right -> 0.0
        x <= peak -> (x - left) / (peak - left)
        else -> (right - x) / (right - peak)
    }

    private companion object {
        const val BLOCKS = 40
        const val TEXTURES = 6
        const val COLOURS = 24
        const val NO_EDGE = 0
        const val NON_DIRECTIONAL = 1
        const val HORIZONTAL = 2
        const val VERTICAL = 3
        const val DIAGONAL_45 = 4
        const val DIAGONAL_135 = 5
        const val EDGE_THRESHOLD = 14.0
        const val NON_DIRECTIONAL_SHARE = 0.68
        const val DIRECTIONAL_SHARE = 0.98
        val SQRT2 = sqrt(2.0)

        /** hue centres in degrees: red, orange, yellow, green, cyan, blue, magenta */
        val HUES = intArrayOf(0, 30, 60, 120, 180, 240, 300)
    }
}
