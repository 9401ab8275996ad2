package de.brilaro.cewe.applib.core.utils

import android.graphics.Matrix
import android.graphics.RectF
import de.brilaro.cewe.applib.core.utils.graphics.UtilRect
import de.brilaro.core.math.UtilMath
import kotlin.math.atan2

/**
 * Maps (100,0) and the origin, so translation cancels out. A 90° rotation maps (100,0) to (0,100),
 * giving atan2(100, 0) = π/2.
 */
fun Matrix.getRotationRadian(): Float {
    val vector = floatArrayOf(100f, 0f, 0f, 0f)
    mapPoints(vector)
    return atan2(vector[1] - vector[3], vector[0] - vector[2])
}

fun Matrix.getRotationDegree(): Float {
    return Math.toDegrees(getRotationRadian().toDouble()).toFloat()
}


/**
 * For a singular matrix, invert returns false and m stays the identity.
 */
fun Matrix.inverse(): Matrix {
    val m = Matrix()
    this.invert(m)
    return m
}

fun Matrix.setInverseOf(m: Matrix) {
    m.invert(this)
}

fun Matrix.mappedVector(x: Float, y: Float): FloatArray {
    val pt = floatArrayOf(x, y)
    mapVectors(pt)
    return pt
}

fun Matrix.mappedPoint(x: Float, y: Float): FloatArray {
    val pt = floatArrayOf(x, y)
    mapPoints(pt)
    return pt
}

/**
 * Returns a new array and leaves pts unchanged.
 */
fun Matrix.mappedPoints(pts: FloatArray): FloatArray {
    return FloatArray(pts.size).also {
        mapPoints(it, pts)
    }
}


fun matrixOf(values: FloatArray) = Matrix().apply {
    setValues(values)
}


/**
 * Maps the area corners through the given matrix and, if the resulting bounds are not contained within
 * the image bounds, adjusts the scaling and position of the matrix so that they fit inside.
 * Returns false if nothing had to be adjusted.
 */
private fun fitAreaInsideImageMatrix(m: Matrix, imageWidth: Float, imageHeight: Float, areaWidth: Float, areaHeight: Float): Boolean {
    val areaRect = RectF(0f, 0f, areaWidth, areaHeight)
    val pts = floatArrayOf(0f, 0f, imageWidth, 0f, imageWidth, imageHeight, 0f, imageHeight)

    var newBounds = UtilRect.boundingBoxOf(m.mappedPoints(pts))

    val width = newBounds.width()
    val height = newBounds.height()

    if (areaRect.contains(newBounds)) {
        return false
    }


    // Scales about the bounds' center, then recomputes the bounds so the translation below uses
    // the scaled size.
    if (width > areaWidth || height > areaHeight) {
        val scale = UtilMath.fitInside(width, height, areaWidth, areaHeight)
        m.postScale(scale, scale, newBounds.centerX(), newBounds.centerY())

        newBounds = UtilRect.boundingBoxOf(m.mappedPoints(pts))
    }

    var tx: Float? = null
    var ty: Float? = null

    (areaRect.left - newBounds.left).let {
        if (it >= 0) {
            tx = it
        }
    }

    if (tx == null) {
        (areaRect.right - newBounds.right).let {
            if (it <= 0) {
                tx = it
            }
        }
    }

    (areaRect.top - newBounds.top).let {
        if (it >= 0) {
            ty = it
        }
    }

    if (ty == null) {
        (areaRect.bottom - newBounds.bottom).let {
            if (it <= 0) {
                ty = it
            }
        }
    }

    // adjust to fit inside
    m.postTranslate(tx ?: 0f, ty ?: 0f)


    return true
}


/**
 * The same, for a size in whole pixels (a [com.brilaro.wdg.Dimension]).
 */
fun Matrix.fitMatrix(imageWidthPx: Float, imageHeightPx: Float, areaWidthPx: Int, areaHeightPx: Int) =
    fitMatrix(imageWidthPx, imageHeightPx, areaWidthPx.toFloat(), areaHeightPx.toFloat())

fun Matrix.fitMatrix(imageWidthPx: Float, imageHeightPx: Float, areaWidthPx: Float, areaHeightPx: Float) {
    // The fit works on the inverse mapping and writes back only if that mapping had to be
    // adjusted.
    val imgToArea = inverse() // mapping vectors from local coordinate system to device coordinate system

    if (fitAreaInsideImageMatrix(imgToArea, imageWidthPx, imageHeightPx, areaWidthPx, areaHeightPx)) {
        setInverseOf(imgToArea)
    }
}
