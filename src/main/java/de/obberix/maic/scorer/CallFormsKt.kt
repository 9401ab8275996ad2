@file:JvmName("CallFormsKt")

package de.obberix.maic.scorer

import de.obberix.maic.data.Rect

/**
 * [calculatePositionQuality] of this bounding box.
 */
fun Rect.calculatePositionQuality(): Float = calculatePositionQuality(this)

/**
 * [calculateFaceSizeQuality] of this face size.
 */
fun Float.calculateFaceSizeQuality(): Float = calculateFaceSizeQuality(this)

/**
 * [calculateOpenEyesProbability] with this as the left eye's probability.
 */
fun Float.calculateOpenEyesProbability(openEyesRight: Float, eulerX: Float): Float =
    calculateOpenEyesProbability(this, openEyesRight, eulerX)
