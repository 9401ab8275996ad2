/*
 * Turns inference output into scores and labels on each Media. getPrediction pairs each item with
 * an optional output array. When that array is non-empty, slots 0 to 3 are read as the aesthetic,
 * convenience, face-label and emotion-label tensors. A disabled flag keeps the item's existing
 * value, and new labels are appended to the labels the item already has. Items whose output is
 * null or empty are returned unchanged.
 */
package de.obberix.maic.evaluator.ai

import de.obberix.maic.data.EmotionLabel
import de.obberix.maic.data.FaceLabel
import de.obberix.maic.data.Label
import de.obberix.maic.data.Media
import de.obberix.maic.evaluator.MediaEvaluator
import de.obberix.maic.inference.FloatTensorResult
import de.obberix.maic.inference.InferenceEngine
import de.obberix.maic.util.freeze

abstract class AbstractAIMediaEvaluator(
    private val inferenceEngine: InferenceEngine,
    private val useAesthetics: Boolean,
    private val useConvenience: Boolean,
    private val useLabels: Boolean,
) : MediaEvaluator {

    override fun evaluate(mediaItems: List<Media>): List<Media> {
        return inferenceEngine.getPrediction(mediaItems).map { pair ->
            var (image, output) = pair

            output?.takeIf { it.isNotEmpty() }?.also { outputArray ->
                val aestheticResult = (outputArray[0] as FloatTensorResult).takeIf { useAesthetics }
                val conveniencePhotoValue =
                    (outputArray[1] as FloatTensorResult).values[0].takeIf { useConvenience }
                val nonConveniencePhotoValue =
                    (outputArray[1] as FloatTensorResult).values[1].takeIf { useConvenience }
                val faceLabelResult =
                    (outputArray[2] as FloatTensorResult).takeIf { useLabels }
                val emotionLabelResult =
                    (outputArray[3] as FloatTensorResult).takeIf { useLabels }

                val faceLabels = faceLabelResult?.let { faceLabelPrediction ->
                    // Only face features scoring above 0.1 become labels, keeping their feature index.
                    faceLabelPrediction.values.withIndex().filter { it.value > 0.1 }.map { (index, f) ->
                        getFaceLabel(index, f)
                    }
                }

                // Unlike face labels, every emotion score becomes a label whatever its value.
                val emotionLabels = emotionLabelResult?.let { emotionLabelPrediction ->
                    emotionLabelPrediction.values.mapIndexed { index, f ->
                        getEmotionLabel(index, f)
                    }
                }

                val aestheticScore =
                    aestheticResult?.let {
                        calculateMeanScore(
                            it.values
                        )
                    }

                image = image.copy(
                    convenience = conveniencePhotoValue ?: image.convenience,
                    nonConvenience = nonConveniencePhotoValue ?: image.nonConvenience,
                    aesthetic = aestheticScore ?: image.aesthetic,
                    labels = image.labels + (emotionLabels ?: emptyList()) + (faceLabels
                        ?: emptyList())
                )
            }

            image
        }.freeze()
    }

    /**
     * The feature index must match an EmotionLabel index. If none matches, the whole evaluate call
     * throws.
     */
    private fun getEmotionLabel(index: Int, f: Float) =
        EmotionLabel.values().firstOrNull { it.index == index }?.let {
            Label(it.name, f)
        }
            ?: throw IllegalStateException("Can't map feature to an emotion label")

    private fun getFaceLabel(index: Int, f: Float) =
        FaceLabel.values().firstOrNull { it.index == index }?.let {
            Label(it.name, f)
        }
            ?: throw IllegalStateException("Can't map feature to a face label")

    /**
     * The first value seeds the accumulator, and each later value at position i is added with
     * weight i+1, giving a weighted sum with weights 1..n. For example, [0.2, 0.3, 0.5] gives 0.2
     * + 0.6 + 1.5 = 2.3. An empty list throws.
     */
    private fun calculateMeanScore(values: List<Float>): Float {
        return values.reduceIndexed { index, acc: Float, fl: Float ->
            acc + (index + 1) * fl
        }
    }

    companion object
}
