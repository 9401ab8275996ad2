package de.obberix.maic.clustering.util

import de.obberix.maic.clustering.DefaultEventClusterer
import de.obberix.maic.data.Coordinate
import de.obberix.maic.data.Event
import de.obberix.maic.data.Media
import de.obberix.maic.geohash.Geohash
import de.obberix.maic.util.centroid
import de.obberix.maic.util.freeze
import de.obberix.maic.util.now

object HomeLocation {
    /**
     * Estimates the home location from a list of media items.
     *
     * @param mediaItems The media items.
     * @return The estimated home location coordinate.
     */
    @JvmStatic
    fun estimateByMedia(mediaItems: List<Media>): Coordinate? {
        val eventClusterer = DefaultEventClusterer(false)

        return estimateByEvents(
            events = eventClusterer.cluster(mediaItems.also { it.freeze() })
        )
    }

    /**
     * Estimates the home location from a list of events.
     *
     * @param events The events.
     * @return The estimated home location coordinate.
     */
    fun estimateByEvents(events: List<Event>): Coordinate? {
        events.freeze()

        // The window is 31,540,000,000 ms, about 365.05 days, measured against each event's
        // startDate.
        val now = System.currentTimeMillis()
        // Returns null unless the biggest cell holds at least 4 moment centroids.
        return events
            // Only use events in the last year.
            .filter { now - it.startDate < 31540000000L }
            .map { event ->
                event.moments
                    .mapNotNull { moment ->
                        moment.centroid
                    }
            }.flatten()
            .let(::getBiggestCluster)
            .takeIf {
                // We need more than 3 coordinates to estimate a home location.
                it.size > 3
            }
            ?.let(::centroid)
    }

    /**
     * maxBy keeps the first group with the largest size, so ties go to the cell seen earliest.
     * Empty input gives an empty list.
     */
    private fun getBiggestCluster(coordinates: List<Coordinate>): List<Coordinate> {
        // Cluster the coordinates by geohash precision 7.
        val clusters = coordinates.groupBy { Geohash(it.lat, it.lon, 7) }

        val biggestCluster: List<Coordinate> = clusters.values
            .maxByOrNull { it.size }
            .orEmpty()

        return biggestCluster
    }
}
