/*
 * Binds the shared evaluation logic to a TensorFlow engine that loads combined.tflite with 224 as
 * its size argument. All three output groups are enabled by default.
 */
package de.obberix.maic.evaluator.ai

import android.content.Context
import de.obberix.maic.image.ImageLoader
import de.obberix.maic.inference.TensorFlowInferenceEngine

class AiMediaEvaluator(
    context: Context,
    imageLoader: ImageLoader,
    useAesthetics: Boolean = true,
    useConvenience: Boolean = true,
    useLabels: Boolean = true
) : AbstractAIMediaEvaluator(
    TensorFlowInferenceEngine(context, imageLoader, "combined.tflite", 224),
    useAesthetics,
    useConvenience,
    useLabels
) {
    companion object {
    }
}
