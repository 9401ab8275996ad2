/*
 * Builds an EventClusterer that first runs a DefaultEventClusterer created with true, then scores
 * each resulting event one at a time with DefaultEventScoring. The same center goes to both steps,
 * and the wrapper is frozen once both fields are set.
 */
@file:JvmName("EventClustererKt")

package de.obberix.maic.clustering

import de.obberix.maic.data.Coordinate
import de.obberix.maic.data.Event
import de.obberix.maic.data.Media
import de.obberix.maic.util.freeze

fun createEventClusterer(
): EventClusterer {
    return object : EventClusterer {

        private val eventClusterer: DefaultEventClusterer
        private val eventScorer: DefaultEventScoring

        init {
            eventClusterer = DefaultEventClusterer(true)
            eventScorer = DefaultEventScoring()
            freeze(this)
        }

        override fun cluster(mediaItems: List<Media>, center: Coordinate?): List<Event> {
            return eventClusterer.cluster(mediaItems, center)
                .map { eventScorer.score(it, center) }
        }
    }
}
