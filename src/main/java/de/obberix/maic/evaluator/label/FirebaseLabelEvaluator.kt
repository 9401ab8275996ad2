/*
 * Labels each media item's image with the on-device Firebase labeler and merges the labels into
 * those already on a copy of the item. A missing bitmap or vision image returns the item
 * unchanged.
 */
package de.obberix.maic.evaluator.label

import android.graphics.Bitmap

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.label.FirebaseVisionImageLabel
import com.google.firebase.ml.vision.label.FirebaseVisionImageLabeler

import de.obberix.maic.data.Media
import de.obberix.maic.data.merge
import de.obberix.maic.evaluator.MediaEvaluator
import de.obberix.maic.image.ImageLoader
import de.obberix.maic.util.scale
import de.obberix.maic.util.toLabel
import de.obberix.maic.util.toVisionImage

class FirebaseLabelEvaluator(private val imageLoader: ImageLoader) : MediaEvaluator {
    private val imageLabeler: FirebaseVisionImageLabeler by lazy {
        FirebaseVision.getInstance().onDeviceImageLabeler
    }

    override fun evaluate(mediaItems: List<Media>): List<Media> = mediaItems.map(::evaluate)

    fun evaluate(media: Media): Media {
        val (scaledWidth, scaledHeight) = scale(width = media.width, height = media.height, targetSize = 300)
        val bitmap: Bitmap = imageLoader.getOrNull(media, scaledWidth, scaledHeight) ?: return media
        val firebaseVisionImage: FirebaseVisionImage = bitmap.toVisionImage() ?: return media

        val task: Task<List<FirebaseVisionImageLabel>> = imageLabeler.processImage(firebaseVisionImage)
        // This blocks until labeling ends, so it must run off the main thread, and a failed task
        // throws.
        val result = Tasks.await(task)
        val labels = result.map { it.toLabel() }
        // The copy is made even when nothing was found, with the new labels as the receiver of
        // merge.
        return media.copy(labels = labels.merge(media.labels))
    }

    companion object
}
