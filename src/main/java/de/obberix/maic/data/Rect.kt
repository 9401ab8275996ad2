package de.obberix.maic.data

/**
 * Normalizes this [Rect].
 *
 * @param width The width of the image in pixels.
 * @param height The height of the image in pixels.
 * @return the normalized [Rect].
 */
fun Rect.normalize(width: Int, height: Int): Rect =
    Rect(left / width.toFloat(),
        top / height.toFloat(),
        this.width / width.toFloat(),
        this.height / height.toFloat()
    )
