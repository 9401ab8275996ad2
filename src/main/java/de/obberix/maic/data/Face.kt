/*
 * Derives face quality scores. Per-face values come from the bounding box, eye and Euler data
 * through scorer functions, and list extensions average them so a whole set of detected faces gets
 * one combined capture quality.
 */
package de.obberix.maic.data

import de.obberix.maic.scorer.calculateFaceCaptureQuality
import de.obberix.maic.scorer.calculateFaceSizeQuality
import de.obberix.maic.scorer.calculateOpenEyesProbability
import de.obberix.maic.scorer.calculatePositionQuality
import de.obberix.maic.util.freeze

val EULER_RANGE_LEFT_EYE = -90.0f..36f

val EULER_RANGE_RIGHT_EYE = -36.0f..90f

private val EULER_RANGE_CENTER = -30.0f..30f

data class Face(
    val boundingBox: Rect,
    val smilingProbability: Float,
    val leftEyeOpenProbability: Float,
    val rightEyeOpenProbability: Float,
    val eulerY: Float,
    private val captureQuality: Float,
) {
    init {
        this.freeze()
    }
}

/**
 * Combines both eye probabilities with the head's Y rotation in one scorer call.
 */
val Face.openEyesProbability get() = calculateOpenEyesProbability(leftEyeOpenProbability, rightEyeOpenProbability, eulerY)

val List<Face>.faceCaptureQuality
    get() = when {
        // An empty list yields NaN here, and the averages below would also be NaN, since average()
        // of nothing is NaN.
        isEmpty() -> Float.NaN
        else -> calculateFaceCaptureQuality(
            positionQuality,
            sizeQuality,
            openEyesProbability,
            smilingProbability,
            size
        )
    }

val Face.positionQuality get() = calculatePositionQuality(boundingBox)

val List<Face>.positionQuality get() = map { it.positionQuality }.average().toFloat()

val Face.sizeQuality get() = calculateFaceSizeQuality(boundingBox.size)

val List<Face>.sizeQuality get() = map { it.sizeQuality }.average().toFloat()

val List<Face>.smilingProbability get() = map { it.smilingProbability }.average().toFloat()

val List<Face>.openEyesProbability get() = map { it.openEyesProbability }.average().toFloat()
