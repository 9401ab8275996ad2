/*
 * Contract that maps media items to optional lists of tensor results.
 */
package de.obberix.maic.inference

import de.obberix.maic.data.Media

interface InferenceEngine {
    fun getPrediction(mediaItems: List<Media>): List<Pair<Media, List<TensorResult>?>>
}
