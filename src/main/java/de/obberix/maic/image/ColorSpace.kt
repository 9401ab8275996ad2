/*
 * Converts one RGB triple, each channel required in 0..255, into a luma-based triple, an HSV-like
 * triple or a single gray level; out-of-range input throws IllegalArgumentException.
 */
package de.obberix.maic.image

private val BYTE_RANGE = 0..255

fun rgb2ycbcr(r: Int, g: Int, b: Int): Triple<Int, Int, Int> {
    require((r in BYTE_RANGE) && (g in BYTE_RANGE) && (b in BYTE_RANGE)) {"RGB value is out of range [0..255]"}
    // Pure red (255,0,0) gives luma 76.245, so y=76, the first chroma value 128-76.245*0.564
    // truncates to 84, and the second 128+178.755*0.713 truncates to 255.
    val luma = 0.299 * r + 0.587 * g + 0.114 * b
    val y = luma.toInt()
    val cr = (128 + (b - luma) * 0.564).toInt()
    val cb = (128 + (r - luma) * 0.713).toInt()
    return Triple(y, cr, cb)
}

@Suppress("NAME_SHADOWING", "LocalVariableName")
fun rgb2HSV(r: Int, g: Int, b: Int): Triple<Int, Int, Int> {
    require((r in BYTE_RANGE) && (g in BYTE_RANGE) && (b in BYTE_RANGE)) { "RGB value is out of range [0..255]" }

    var _h = 0
    var _s = 0

    val _v = maxOf(r, maxOf(g, b)).toDouble()
    val c_min = minOf(r, minOf(g, b)).toDouble()

    // Saturation is scaled to 0..239: (255,0,0) gives 239, and any gray gives 0.
    if (_v != 0.0) _s = (239 - c_min / _v * 239).toInt()

    // When all channels are equal, hue stays 0, which also keeps the divisions below from dividing
    // by zero; (0,255,0) takes the green branch and gives 119.
    if (_v != c_min) {
        if (_v == r.toDouble() && g >= b) _h = (60 * (g - b) / (_v - c_min)).toInt()
        else if (_v == r.toDouble() && g < b) _h = (359 + 60 * (g - b) / (_v - c_min)).toInt()
        else if (_v == g.toDouble()) _h = (119 + 60 * (b - r) / (_v - c_min)).toInt()
        else if (_v == b.toDouble()) _h = (239 + 60 * (r - g) / (_v - c_min)).toInt()
    }

    return Triple(_h, _s, _v.toInt())
}

fun rgb2Gray(r: Int, g: Int, b: Int): Int {
    require((r in BYTE_RANGE) && (g in BYTE_RANGE) && (b in BYTE_RANGE)) { "RGB value is out of range [0..255]" }
    // Math.rint rounds to the nearest integer, sending exact halves to the even neighbour.
    return Math.rint(0.114 * b + 0.587 * g + 0.299 * r).toInt()
}
