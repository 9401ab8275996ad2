@file:JvmName("FaceScorerKt")

package de.obberix.maic.scorer

import de.obberix.maic.data.EULER_RANGE_LEFT_EYE
import de.obberix.maic.data.EULER_RANGE_RIGHT_EYE
import de.obberix.maic.data.Rect
import kotlin.math.exp
import kotlin.math.min
import kotlin.math.pow

fun calculatePositionQuality(boundingBox: Rect): Float {
    val goalPadding = 0.1f
    val scaleFactor = 1000f

    // Padding of 0.1 or more gives y=0 and quality 1; padding 0.05 gives -1000*0.0025=-2.5, exp
    // ≈0.082.
    val y = -scaleFactor * (min(minimumPaddingToBorder(boundingBox), goalPadding) - goalPadding)
            .pow(2)

    return exp(y).coerceIn(0f, 1f)
}

/**
 * Assumes coordinates normalised to 0..1; a box crossing the border gives negative padding.
 */
private fun minimumPaddingToBorder(rect: Rect) = listOf(
    rect.left, rect.top, 1 - rect.right, 1 - rect.bottom
).min() ?: Float.NaN

fun calculateFaceSizeQuality(size: Float): Float {
    // A lower part rising from 0.0 to 1.0 for a size up to 7%.
    // Then a middle part of 1.0 for a size up to 12%.
    // And an upper part falling from 1.0 for anything above.
    // Actual function values are clamped to allowed range after calculation.
    // @formatter:off
    val quality = when {
        // 14.3*0.07 ≈ 1.0, so this part meets the plateau.
        size < 0.07 -> (14.3f *  size).coerceIn(0f, 1f)
        // Reaches 0 at a size of about 0.667.
        size > 0.12 -> (-1.5f * size + 1f).coerceIn(0f, 1f)
        else        ->            1f
    }
    // @formatter:on

    return quality.coerceIn(0f, 1f)
}

fun calculateOpenEyesProbability(
    openEyesLeft: Float,
    openEyesRight: Float,
    eulerX: Float
): Float {
    // An eye counts only with a positive probability and head rotation inside that eye's range.
    val leftEyeInRange = openEyesLeft > 0 && eulerX in EULER_RANGE_LEFT_EYE
    val rightEyeInRange = openEyesRight > 0 && eulerX in EULER_RANGE_RIGHT_EYE

    return if (leftEyeInRange && rightEyeInRange) {
        // the average value between the left and right value for a sharp scoring difference
        (openEyesLeft + openEyesRight) / 2
    } else if (leftEyeInRange) {
        openEyesLeft
    } else if (rightEyeInRange) {
        openEyesRight
    } else {
        // neither eye is in range (which is bad) or none of them is available (also bad)
        0f
    }
}

fun calculateFaceCaptureQuality(
    openEyes: Float,
    allLabelsStable: Float,
    positionQuality: Float,
    faceSizeQuality: Float,
    amountStableLabels: Int
): Float {
    // Two stable labels at 0.3 give 1.2, clamped to 1.
    val labelQuality = (allLabelsStable * amountStableLabels * 2).coerceIn(0f, 1f)

    // Weights sum to 3.2, so inputs in 0..1 keep the result in 0..1.
    return (0.4f * labelQuality + 0.8f * positionQuality + 1.2f * faceSizeQuality +
            0.8f * openEyes)/3.2f
}

fun calculateFaceCaptureQuality(
    openEyes: Float,
    labelQuality: Float,
    positionQuality: Float,
    faceSizeQuality: Float
): Float {
    return (0.4f*labelQuality + 0.8f*positionQuality + 1.2f*faceSizeQuality + 0.8f*openEyes)/3.2f
}
