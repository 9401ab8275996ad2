/*
 * Converts between AreaImage's nine-value image matrix and an android Matrix. Each fitMatrix loads
 * the matrix, adjusts it with Matrix.fitMatrix and writes it back through the imageMatrix setter.
 */
package de.brilaro.cewe.applib.core.utils

import android.graphics.Matrix
import com.brilaro.wdg.Dimension
import de.brilaro.cewe.wdyppm.v1.AreaImage

var AreaImage.imageMatrix: Matrix
    get() {
        val values = FloatArray(9)
        getImageMatrix(values)
        return matrixOf(values);
    }
    set(matrix) {
        val values = FloatArray(9)
        matrix.getValues(values)
        this.setImageMatrix(values)
    }

fun AreaImage.fitMatrix(innerMatrix: FloatArray, imgSize: Dimension) {
    val matrix: Matrix = matrixOf(innerMatrix)
    // The area's size goes in as the image size and imgSize as the area, so the fit works in the
    // opposite direction to what the parameter names suggest.
    matrix.fitMatrix(
        area.width,
        area.height,
        imgSize.width,
        imgSize.height
    )

    imageMatrix = matrix;
}


fun AreaImage.fitMatrix(imgSize: Dimension) {
    val matrix: Matrix = imageMatrix
    matrix.fitMatrix(
        area.width,
        area.height,
        imgSize.width,
        imgSize.height
    )

    imageMatrix = matrix;
}
