/*
 * Scores events by media count, and boosts the score of larger events by their distance from a
 * reference coordinate. The list overload returns scored copies in a frozen list.
 */
package de.obberix.maic.clustering

import de.obberix.maic.data.Coordinate
import de.obberix.maic.data.Event
import de.obberix.maic.util.freeze
import de.obberix.maic.util.haversine
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.max

class DefaultEventScoring : EventScoring {

    init {
        freeze(this)
    }

    override fun score(event: Event, center: Coordinate?): Event {
        return super.score(event, center)
    }

    override fun score(events: List<Event>, center: Coordinate?): List<Event> {
        return events.map { it.copy(score = scoreEvent(it, center)) }.also { freeze(it) }
    }

    private fun scoreEvent(event: Event, coordinate: Coordinate?): Double {
        val score = scoreImageCount(event.mediaItems.size)
        return when {
            score > 0.5 -> {
                // Only scores above 0.5, first reached at 22 items (about 0.503), get the distance
                // multiplier.
                score * multiplierGeometricDistance(event.centroid, coordinate)
            }

            else -> {
                score
            }
        }
    }

    private fun scoreImageCount(
        v: Int
    ): Double {
        val k = -0.027
        val base = 0.9
        // Rises from 0.1 at zero items toward 1.
        return 1 - base * exp(k * v)
    }

    private fun multiplierGeometricDistance(
        v: Coordinate?,
        guess: Coordinate?
    ): Double {
        // Distances below 1 are clamped to 1, so the multiplier is never under 1; 1000 units give
        // 1 + 6.91/13 ≈ 1.53. A missing coordinate gives 1.
        return v?.let { from -> guess?.let { 1 + (ln(max(from.haversine(it), 1.0)) / 13) } } ?: 1.0
    }

}
