package de.brilaro.cewe.applib.core.utils

import android.graphics.Matrix
import de.brilaro.cewe.wdyppm.v1.AreaImage

/**
 * The call forms of [imageMatrix] that editors use: a new Matrix of the stored values, and a
 * matrix stored back.
 */
fun AreaImage.getImageMatrix(): Matrix = imageMatrix

fun AreaImage.setImageMatrix(matrix: Matrix) {
    imageMatrix = matrix
}
