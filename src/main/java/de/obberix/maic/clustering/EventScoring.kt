package de.obberix.maic.clustering

import de.obberix.maic.data.Coordinate
import de.obberix.maic.data.Event
import de.obberix.maic.util.freeze

/**
 * Interface for event scoring strategies.
 */
interface EventScoring {
    /**
     * Scores a list of events.
     *
     * @param events The events to score.
     * @param referenceCoordinate The reference coordinate for scoring.
     * @return The scored events.
     */
    fun score(events: List<Event>, referenceCoordinate: Coordinate?): List<Event>

    /**
     * Scores a single event.
     *
     * @param event The event to score.
     * @param referenceCoordinate The reference coordinate for scoring.
     * @return The scored event.
     */
    fun score(event: Event, referenceCoordinate: Coordinate?): Event {
        // single() throws unless the list overload returns exactly one event per input, so
        // implementations must keep that one-to-one mapping.
        return score(listOf(event), referenceCoordinate).single().also { it.freeze() }
    }
}
