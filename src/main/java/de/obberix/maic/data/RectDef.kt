package de.obberix.maic.data

/**
 * An axis-aligned rectangle by its left and top edge and its size, in pixels or normalised to
 * 0..1 of an image.
 */
data class Rect(val left: Float, val top: Float, val width: Float, val height: Float) {

    constructor(left: Int, top: Int, width: Int, height: Int) :
            this(left.toFloat(), top.toFloat(), width.toFloat(), height.toFloat())

    val right: Float get() = left + width

    val bottom: Float get() = top + height

    /** the area, width x height */
    val size: Float get() = width * height
}
