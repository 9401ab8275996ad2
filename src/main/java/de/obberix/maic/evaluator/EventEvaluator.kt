/*
 * Builds the event evaluation pipeline, which scores each event's media and then runs TopKScorer.
 * Chained evaluators run in list order, each receiving the list the previous one returned.
 */
package de.obberix.maic.evaluator

import android.content.Context
import de.obberix.maic.data.Event
import de.obberix.maic.evaluator.topk.TopKScorer
import de.obberix.maic.image.ImageLoader
import de.obberix.maic.util.freeze

interface EventEvaluator {
    fun evaluate(event: Event): Event {
        // The one-event form wraps the event in a single-item list and calls single(), so it
        // throws if an evaluator returns zero or several events.
        return evaluate(listOf(event)).single().freeze()
    }

    fun evaluate(events: List<Event>): List<Event>
}

fun createEventEvaluator(
    context: Context,
    imageLoader: ImageLoader,
): EventEvaluator {
    return createEventEvaluator(
        createMediaEvaluator(context, imageLoader)
    )
}

fun combine(vararg eventEvaluators: EventEvaluator): EventEvaluator {
    return combine(eventEvaluators.toList())
}

fun combine(eventEvaluators: List<EventEvaluator>): EventEvaluator {
    eventEvaluators.freeze()
    return object : EventEvaluator {
        init {
            this.freeze()
        }

        override fun evaluate(events: List<Event>): List<Event> {
            // The evaluators run in list order. An empty list returns the input unchanged, apart
            // from the final freeze.
            return eventEvaluators.fold(events) { acc, evaluator ->
                evaluator.evaluate(acc)
            }.freeze()
        }
    }
}

fun createEventEvaluator(mediaEvaluator: MediaEvaluator): EventEvaluator {
    return combine(
        mediaEvaluator.freeze().toEventEvaluator(),
        TopKScorer()
    )
}
