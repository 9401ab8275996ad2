package de.brilaro.ppmconverter.util

import com.brilaro.wdg.IGraphics
import com.brilaro.wdg.IMatrix

/**
 * A size as the pair (width, height).
 */
fun sizeOf(width: Float, height: Float): FloatArray = floatArrayOf(width, height)

/**
 * A point or direction as the pair (x, y).
 */
fun vectorOf(x: Float, y: Float): FloatArray = floatArrayOf(x, y)

/**
 * The matrix of the graphics that holds these nine values (row-major 3x3).
 */
fun FloatArray.toIMatrix(graphics: IGraphics): IMatrix = graphics.createMatrix().also { it.setValues(this) }
