package de.brilaro.cewe.grendelppm.util

import android.graphics.Matrix

import de.brilaro.cewe.wdyppm.v1.Area
import de.brilaro.cewe.wdyppm.v1.AreaImage

/**
 * Keeps size and element order; each float widens to a double without loss.
 */
private fun FloatArray.toDoubleArray() = DoubleArray(size) { get(it).toDouble() }

/**
 * Returns a new double array with the converted values.
 */
fun Matrix.doubleValues() = FloatArray(9).apply { getValues(this) }.toDoubleArray()

/**
 * Returns a new double array with the converted values.
 */
fun AreaImage.getImageMatrixD() = FloatArray(9).apply { getImageMatrix(this) }.toDoubleArray()

inline fun <reified T> Area.getAbstractionOrNull(): T {
    // No abstraction is resolved here; null is cast to the requested type.
    return null as T
}

inline fun <reified T, R> Area.mapAbstraction(block: (T) -> R) = getAbstractionOrNull<T>()?.let(block)

/**
 * Areas with a null abstraction are skipped, so the result can be shorter than the receiver but
 * keeps its order.
 */
inline fun <reified T> Iterable<Area>.abstractionsOf(): List<T> {
    val ret = mutableListOf<T>()
    for (e in this) {
        ret.add(e.getAbstractionOrNull() ?: continue)

    }
    return ret
}
