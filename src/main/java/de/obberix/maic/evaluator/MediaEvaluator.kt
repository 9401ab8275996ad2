/*
 * Defines evaluators that take and return a list of Media, and chains them the same way the event
 * evaluators are chained. The default chain runs the AI model first, then near-duplicate handling,
 * then the face and label evaluators, and each step sees the list returned by the step before it.
 * toEventEvaluator adapts any media chain so it can take a list of events.
 */
package de.obberix.maic.evaluator

import android.content.Context
import de.obberix.maic.data.Event
import de.obberix.maic.data.Media
import de.obberix.maic.evaluator.ai.AiMediaEvaluator
import de.obberix.maic.evaluator.duplicates.NearDuplicateMediaEvaluatorCombination
import de.obberix.maic.evaluator.face.FirebaseFaceEvaluator
import de.obberix.maic.evaluator.label.FirebaseLabelEvaluator
import de.obberix.maic.image.ImageLoader
import de.obberix.maic.util.freeze

interface MediaEvaluator {
    fun evaluate(mediaItems: List<Media>): List<Media>
}

fun createMediaEvaluator(
    context: Context,
    imageLoader: ImageLoader,
): MediaEvaluator {
    // The order here decides which evaluator sees which results: for example, the face and label
    // evaluators receive the items only after the AI and near-duplicate steps have processed them.
    return combine(
        AiMediaEvaluator(
            context.applicationContext,
            imageLoader
        ),
        NearDuplicateMediaEvaluatorCombination(imageLoader),
        FirebaseFaceEvaluator(imageLoader),
        FirebaseLabelEvaluator(imageLoader)
    )
}

fun combine(vararg mediaEvaluators: MediaEvaluator): MediaEvaluator {
    return combine(mediaEvaluators.toList())
}

fun combine(mediaEvaluators: List<MediaEvaluator>): MediaEvaluator {
    mediaEvaluators.freeze()
    return object : MediaEvaluator {
        init {
            this.freeze()
        }

        override fun evaluate(mediaItems: List<Media>): List<Media> {
            return mediaEvaluators.fold(mediaItems) { acc, evaluator ->
                evaluator.evaluate(acc)
            }.freeze()
        }
    }
}

fun MediaEvaluator.toEventEvaluator(): EventEvaluator {
    return object : EventEvaluator {
        init {
            this.freeze()
        }

        override fun evaluate(events: List<Event>): List<Event> {
            // Each event's mediaItems go through their own evaluate call, so media from different
            // events are never passed to the chain together. The event is copied with the new
            // list.
            return events.map { event ->
                event.copy(
                    mediaItems = this@toEventEvaluator.evaluate(event.mediaItems)
                )
            }
        }
    }
}
