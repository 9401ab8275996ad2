/*
 * Detects faces in each media item's image on the device with Firebase ML Vision and stores them,
 * with quality scores, on a copy of the item. Each image is loaded at a reduced size and passed to
 * a detector that is built once on first use, and the call waits for the result. Each face's box
 * is normalized, and its scores are combined into one capture quality. An item whose image can't
 * be loaded or converted, or that shows no face, comes back unchanged.
 */
package de.obberix.maic.evaluator.face

import android.graphics.Bitmap
import android.graphics.Rect

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.face.FirebaseVisionFace
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetector
import com.google.firebase.ml.vision.face.FirebaseVisionFaceDetectorOptions

import de.obberix.maic.data.Face
import de.obberix.maic.data.Media
import de.obberix.maic.data.normalize
import de.obberix.maic.evaluator.MediaEvaluator
import de.obberix.maic.image.ImageLoader
import de.obberix.maic.scorer.calculateFaceCaptureQuality
import de.obberix.maic.scorer.calculateFaceSizeQuality
import de.obberix.maic.scorer.calculateOpenEyesProbability
import de.obberix.maic.scorer.calculatePositionQuality
import de.obberix.maic.util.scale
import de.obberix.maic.util.toVisionImage

class FirebaseFaceEvaluator(private val imageLoader: ImageLoader) : MediaEvaluator {

    /**
     * Classification mode supplies the eye-open and smiling probabilities read in toFace.
     */
    private val detector: FirebaseVisionFaceDetector by lazy {
        val options = FirebaseVisionFaceDetectorOptions.Builder().run {
            setPerformanceMode(FirebaseVisionFaceDetectorOptions.FAST)
            setLandmarkMode(FirebaseVisionFaceDetectorOptions.NO_LANDMARKS)
            setClassificationMode(FirebaseVisionFaceDetectorOptions.ALL_CLASSIFICATIONS)
            build()
        }
        FirebaseVision.getInstance().getVisionFaceDetector(options)
    }

    override fun evaluate(mediaItems: List<Media>): List<Media> = mediaItems.map(::evaluate)

    fun evaluate(media: Media): Media {
        // These reduced dimensions size the bitmap and later normalize face boxes, so both must
        // stay in step.
        val (scaledWidth, scaledHeight) = scale(width = media.width, height = media.height, targetSize = 300)
        val bitmap: Bitmap = imageLoader.getOrNull(media, scaledWidth, scaledHeight) ?: return media
        val firebaseVisionImage: FirebaseVisionImage = bitmap.toVisionImage() ?: return media

        val task: Task<List<FirebaseVisionFace>> = detector.detectInImage(firebaseVisionImage)
        // This blocks until detection ends and throws if called on the main thread or if the task
        // fails.
        val faces: List<FirebaseVisionFace> = Tasks.await(task)
        val mappedFaces = faces.map { it.toFace(scaledWidth, scaledHeight) }
        // An empty result leaves the item untouched, so earlier faces aren't replaced by an empty
        // list.
        return if (mappedFaces.isNotEmpty()) {
            media.copy(faces = mappedFaces)
        } else {
            media
        }
    }

    private fun FirebaseVisionFace.toFace(scaledWidth: Int, scaledHeight: Int): Face {
        // Box coordinates are in pixels of the reduced bitmap, so they are normalized against the
        // scaled size rather than the original.
        val rect = boundingBox.toRect().normalize(scaledWidth, scaledHeight)
        // Probabilities the detector could not compute are reported as -1 and treated as 0
        val leftOpenProbability = if (hasLeftEyeOpenProbability()) leftEyeOpenProbability else 0f
        val rightOpenProbability = if (hasRightEyeOpenProbability()) rightEyeOpenProbability else 0f
        val smileProbability = if (hasSmilingProbability()) smilingProbability else 0f

        // Head yaw is passed along with both eye probabilities when scoring the eyes.
        val quality = calculateFaceCaptureQuality(
            rect.calculatePositionQuality(),
            rect.size.calculateFaceSizeQuality(),
            leftOpenProbability.calculateOpenEyesProbability(rightOpenProbability, headEulerAngleY),
            smileProbability
        )

        return Face(
            rect,
            smileProbability,
            leftOpenProbability,
            rightOpenProbability,
            headEulerAngleY,
            quality
        )
    }

    private fun FirebaseVisionFace.hasRightEyeOpenProbability(): Boolean = rightEyeOpenProbability != -1f

    private fun FirebaseVisionFace.hasLeftEyeOpenProbability(): Boolean = leftEyeOpenProbability != -1f

    private fun FirebaseVisionFace.hasSmilingProbability(): Boolean = smilingProbability != -1f

    /**
     * Android's Rect stores right and bottom edges, so this converts to origin plus size: left 10
     * and right 50 give width 40.
     */
    private fun Rect.toRect(): de.obberix.maic.data.Rect = de.obberix.maic.data.Rect(left, top, width(), height())

    companion object
}
