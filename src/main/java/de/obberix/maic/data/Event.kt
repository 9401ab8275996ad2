package de.obberix.maic.data

import de.obberix.maic.util.centroid
import de.obberix.maic.util.freeze

/**
 * An event represents a set of media items that have been clustered together.
 *
 * @property id The unique identifier of the event.
 * @property name The name of the event.
 * @property mediaItems The media items in the event.
 * @property score The score of the event.
 * @property moments The moments in the event.
 */
data class Event(
    val id: String? = null,
    val name: String? = null,
    val mediaItems: List<Media> = emptyList(),
    val score: Double? = null
) {
    /**
     * Computed once at construction. It is declared before init, so it exists when freeze runs.
     */
    val moments: List<Moment> = mediaItems.toMoments()

    init {
        freeze()
    }

    /**
     * The centroid of the event.
     */
    val centroid: Coordinate?
        get() = moments
            .mapNotNull { it.centroid }
            .centroid()

    /**
     * The start date of the event.
     */
    val startDate: Long
        get() = mediaItems.minBy { it.timestamp }?.timestamp ?: 0

    /**
     * The end date of the event.
     */
    val endDate: Long
        get() = mediaItems.maxBy { it.timestamp }?.timestamp ?: 0

    /**
     * The number of media items that represent a series and are not convenience items.
     */
    val recommendedCount: Int
        get() = mediaItems.count { it.representsSeries && !it.isConvenience }
}
