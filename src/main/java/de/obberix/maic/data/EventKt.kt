@file:JvmName("EventKt")

package de.obberix.maic.data

import de.obberix.maic.util.freeze
import de.obberix.maic.util.getSha256
import de.obberix.maic.util.haversine

/**
 * Returns true if the event has a high enough score.
 */
val Event.isMeaningful: Boolean
    get() = score != null && score >= 0.5

/**
 * Returns true if the event is at the given home coordinate, within a distance of 0.08.
 */
fun Event.isAtHome(coordinate: Coordinate?): Boolean {
    val eventCoordinate = centroid

    // A missing event centroid or home coordinate yields false, not an exception.
    if (eventCoordinate == null || coordinate == null) {
        return false
    }

    return haversine(eventCoordinate, coordinate) <= 0.08
}

/**
 * Returns true if the event is near the given home coordinate, within a distance of 30.
 */
fun Event.isNearHome(coordinate: Coordinate?): Boolean {
    val eventCoordinate = centroid

    if (eventCoordinate == null || coordinate == null) {
        return false
    }

    // The bound is inclusive and uses the same haversine units as the 0.08 at-home bound.
    return haversine(eventCoordinate, coordinate) <= 30.0
}

/**
 * Checks if the event has a geo reference.
 *
 * @return True if the event has a geo reference, false otherwise.
 */
fun Event.hasGeoReference(): Boolean {
    return mediaItems.any { it.coordinate != null }
}

/**
 * Generates an ID from the SHA-256 hash of all media item IDs.
 *
 * @return The generated ID.
 */
fun Event.generateId(): String {
    // The hash depends on item order. Ids are joined with no separator, so ["ab","c"] and
    // ["a","bc"] hash alike.
    return mediaItems.joinToString(separator = "") { it.id }.getSha256()
}

/**
 * Converts a list of media items to a list of moments.
 *
 * @return The moments.
 */
fun List<Media>.toMoments(): List<Moment> {
    // groupBy keeps first-appearance order of momentIds and the original item order within each
    // moment.
    return groupBy { it.momentId }
        .map {
            Moment(
                id = it.key,
                mediaItems = it.value
            )
        }
        .also { it.freeze() }
}
