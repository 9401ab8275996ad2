package de.obberix.maic.clustering

import de.obberix.maic.clustering.util.HomeLocation
import de.obberix.maic.data.Coordinate
import de.obberix.maic.data.Event
import de.obberix.maic.data.Media
import de.obberix.maic.data.Moment
import de.obberix.maic.data.distanceTo
import de.obberix.maic.data.generateId
import de.obberix.maic.data.hasGeoReference
import de.obberix.maic.data.isAtHome
import de.obberix.maic.util.addOrReplace
import de.obberix.maic.util.centroid
import de.obberix.maic.util.convert
import de.obberix.maic.util.freeze
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min

/**
 * Default [EventClusterer].
 */
public class DefaultEventClusterer(
    /** Estimate the home location from the media events when no coordinate is given. */
    private val homeEstimation: Boolean
) : EventClusterer {

    init {
        freeze()
    }

    override fun cluster(mediaItems: List<Media>, coordinate: Coordinate?): List<Event> {
        if (mediaItems.isEmpty()) return emptyList()

        // Days are grouped first and then split into moments, in time order. clusteringWeighted
        // relies on that order when it treats neighbours as consecutive.
        val groupedMoments = mediaItems.groupByDay().groupByTime()

        val homeCoordinate = if (homeEstimation && coordinate == null) {
            // This first pass without a reference coordinate only serves to estimate the home
            // location. The events are computed again below with it.
            HomeLocation.estimateByEvents(clusteringWeighted(groupedMoments))
        } else {
            coordinate
        }

        val events = clusteringWeighted(groupedMoments, coordinate = homeCoordinate)
        val momentClusterer = DefaultMomentClusterer()

        // mergeClusterWithSameLocation leaves positional ids, so each final event gets a generated
        // id and its media regrouped into moments.
        return mergeClusterWithSameLocation(events, homeCoordinate)
            .map { cluster -> cluster.copy(id = cluster.generateId(), mediaItems = momentClusterer.clusterMoments(cluster.mediaItems)) }
            .also { it.freeze() }
    }

    /**
     * Computes score for adjacency points in the sequence based on both temporal and geographic criteria.
     *
     * @param moments List of Moments representing sequence points
     * @param window Size of window for local context calculation
     * @param baseThreshold Base threshold value determining sensitivity
     * @param coordinate Optional coordinate to increase threshold
     * @return List of continuous Events
     */
    internal fun clusteringWeighted(
        moments: List<Moment>,
        window: Int = 10,
        baseThreshold: Double = DEFAULT_K,
        coordinate: Coordinate? = null
    ): List<Event> {
        // logDeltas has moments.size - 1 entries, one per adjacent pair, so moments[i + 1] inside
        // the loop always exists.
        val logDeltas = getLogDeltas(moments)
        val meanTimeDeltas = getMeanTimeDeltas(moments)
        val clusters = mutableListOf<Event>()
        var currentCluster = Event()  // Start with empty cluster
        val clusterCoordinates = mutableListOf<Coordinate>()

        var i = 0
        for (localScore in logDeltas) {
            val moment = moments[i]
            currentCluster = currentCluster.copy(mediaItems = currentCluster.mediaItems + moment.mediaItems)

            moment.centroid?.let { clusterCoordinates.add(it) }

            val clusterCoord = clusterCoordinates.centroid()
            val nextCoord = moments[i + 1].centroid

            // Sum of the positive deltas around the current position; positions outside the list are counted
            var windowDelta = 0.0
            var count = 0
            for (j in -window..window) {
                val idx = i + j
                if (idx in logDeltas.indices) {
                    windowDelta += max(0.0, logDeltas[idx])
                } else {
                    count++
                }
            }

            // Adjust threshold based on coordinates and deltas
            val (distanceFactor, distanceThreshold) =
                if ((clusterCoord == null && nextCoord == null) || coordinate == null) {
                    1.0 to baseThreshold
                } else {
                    val clusterDistance = clusterCoord?.distanceTo(coordinate)
                    val nextDistance = nextCoord?.distanceTo(coordinate)
                    // When both positions are known, the nearer one counts. A single known
                    // position is used only when the gap is under a day; otherwise the distance is
                    // 0, as at the reference.
                    val distance =
                        if (clusterDistance != null && nextDistance != null) {
                            min(clusterDistance, nextDistance)
                        } else if (meanTimeDeltas[i] < 86_400_000L) { // less than one day
                            clusterDistance ?: nextDistance ?: 0.0
                        } else {
                            0.0
                        }
                    val scale = 10.0
                    // Example: distance 0 gives log2(0.01) < 0, clamped to 0.5, so the factor is
                    // 0.2 and the threshold 1.0. Distance 100 gives about 9.97, so the factor is
                    // about 1.0 and the threshold ln(9.97) ≈ 2.30. Breaks come easier near the
                    // reference.
                    val logDistance = max(0.5, log2(distance * scale + 0.01))
                    val factor = max(0.2, min(1.0, logDistance / scale))
                    val distanceThreshold = max(1.0, ln(logDistance))
                    factor to distanceThreshold
                }

            // Scale actual threshold by distance factor
            val threshold = distanceThreshold + distanceFactor * (1 / (window * 2 + 1.0 - count) * windowDelta)

            // Moment i has already joined, so a break closes its cluster and moment i + 1 opens
            // the next. The window sum is averaged over 2 * window + 1 minus the out-of-range
            // positions: with window 10 at i = 0 in a long list, the divisor is 11.
            val shouldBreak = meanTimeDeltas[i] > 172_800_000L || localScore >= threshold // more than two days

            if (shouldBreak) {
                clusters.add(currentCluster)
                currentCluster = Event()  // Start a new empty cluster
                clusterCoordinates.clear()
            }
            i++
        }

        // Finalize the last cluster
        clusters.add(currentCluster.copy(mediaItems = currentCluster.mediaItems + moments[logDeltas.size].mediaItems))

        return clusters
    }

    private fun getLogDeltas(moments: List<Moment>): List<Double> {
        val itr = moments.iterator()
        if (!itr.hasNext()) {
            return emptyList()
        }
        val result = mutableListOf<Double>()
        var current = itr.next()
        // Holds the last geo-referenced moment, so moments without a position still score against
        // it. It is dropped once a moment comes more than 172_800_000 after it.
        var lastGeoMoment: Moment? = null
        while (itr.hasNext()) {
            val next = itr.next()
            val prevTime = requireMeanTime(current)
            val nextTime = requireMeanTime(next)
            if (current.hasGeoReference()) {
                lastGeoMoment = current
            } else if (lastGeoMoment != null && nextTime - requireMeanTime(lastGeoMoment) > 172_800_000L) { // more than two days
                lastGeoMoment = null
            }

            // The 0.01 keeps ln defined for equal times, giving ln(0.01) ≈ -4.6. A converted gap
            // of 600 gives ln(10.01) ≈ 2.30.
            val timeScore = ln((convert(nextTime, 1000L) - convert(prevTime, 1000L)) / 60 + 0.01)
            val currentCoordinate = lastGeoMoment?.centroid
            val nextCoordinate = next.centroid
            val geoScore =
                if (currentCoordinate != null && nextCoordinate != null) {
                    // This is zero below a distance of 0.99; a distance of about 2.71 adds 2.
                    max(0.0, 2 * ln(currentCoordinate.distanceTo(nextCoordinate) + .01))
                } else {
                    0.0
                }
            result.add(timeScore + geoScore)
            current = next
        }
        return result
    }

    /**
     * Throws IllegalArgumentException when the moment or its meanTime is null.
     */
    private fun requireMeanTime(moment: Moment?): Long = requireNotNull(moment?.meanTime)

    private fun getMeanTimeDeltas(moments: List<Moment>): List<Long> {
        val itr = moments.iterator()
        if (!itr.hasNext()) {
            return emptyList()
        }
        val result = mutableListOf<Long>()
        var currentMoment = itr.next()
        while (itr.hasNext()) {
            val nextMoment = itr.next()
            result.add(requireMeanTime(nextMoment) - requireMeanTime(currentMoment))
            currentMoment = nextMoment
        }
        return result
    }

    private fun Event.isAtLeast2DaysApart(other: Event): Boolean {
        return this.mediaItems.first().timestamp - other.mediaItems.last().timestamp > 172_800_000L
    }

    private fun Event.isMergeableWith(
        other: Event,
        coordinate: Coordinate?
    ): Boolean {
        val thisCentroid = this.centroid
        val otherCentroid = other.centroid

        // this is taken as the later event. Overlap gives a negative value, which passes the
        // 12-day limit.
        val dayDiff = (this.mediaItems.first().timestamp - other.mediaItems.last().timestamp).toDouble() / 86_400_000 // one day in ms

        if (dayDiff > 12) {
            return false
        }

        return if (thisCentroid != null && otherCentroid != null) {
            // Without a reference distance, 100.0 is used, which exceeds 0.05 and selects the
            // distance-based threshold.
            val thisDistance: Double = thisCentroid.distanceTo(coordinate) ?: 100.0
            val otherDistance: Double = otherCentroid.distanceTo(coordinate) ?: 100.0
            val distance = max(thisDistance, otherDistance)

            if (distance > 0.05) {
                otherCentroid.distanceTo(thisCentroid) < getMergeThreshold(distance, dayDiff)
            } else {
                // Both events lie within 0.05 of the reference, so only time decides.
                dayDiff < 0.125 // < 3 hours
            }
        } else {
            dayDiff < 0.5 // < 12 hours
        }
    }

    /**
     * Calculates the merge threshold based on event distance and time.
     *
     * Represents the sensitivity for grouping events into a single cluster.
     * A higher threshold indicates that events can be farther apart (both in time and distance)
     * before being merged into the same cluster, making the clustering more inclusive.
     * Conversely, a lower threshold results in more stringent clustering,
     * where events must be closer together to be grouped.
     *
     * @param maxDistance The larger of the distances of the two events to the reference coordinate.
     * @param days The time difference in days between the two events
     * @return The calculated threshold (coerced into 0..2500).
     */
    private fun getMergeThreshold(
        maxDistance: Double,
        days: Double
    ): Double {
        val distanceScale = if (maxDistance <= 15) 0.2 else 0.8
        // Example: maxDistance 100 and 1 day give 0.8 * 100 / 3 - 0.02 ≈ 26.65; maxDistance 10 and
        // 0 days give 2.0.
        return (distanceScale * (maxDistance / (1 + 2 * days)) - (days / 50)).coerceIn(0.0, 2500.0)
    }

    internal fun mergeClusterWithSameLocation(events: List<Event>, coordinate: Coordinate?): List<Event> {
        if (events.isEmpty()) return events

        // Ids become list positions so the id predicates below tell clusters apart. cluster()
        // replaces them afterwards.
        val clusters = events.mapIndexed { index, event -> event.copy(id = index.toString()) }
        val mergedList = mutableListOf<Event>()

        // currentEvent is the event being built. lastGeoEvent is the last geo-referenced
        // input and the base for the direct merge test.
        var currentEvent = clusters.first()
        var lastGeoEvent = clusters.first()

        for (i in 1 until clusters.size) {
            val current = clusters[i]

            if (!current.isMergeableWith(lastGeoEvent, coordinate)) {
                // Away from home, try to merge the current cluster into one of the recent clusters.
                var merged = false
                if (!current.isAtHome(coordinate)) {
                    // Scans already emitted clusters from newest to oldest.
                    for (coordinateCluster in mergedList.asReversed()) {
                        // break the loop when coordinates has more that 2 days difference to the current cluster
                        if (current.isAtLeast2DaysApart(coordinateCluster)) break

                        if (current.isMergeableWith(coordinateCluster, coordinate)) {
                            // The pending event is written out. The matched cluster, extended by
                            // current, keeps its id, so its later write matches the emitted entry.
                            mergedList.addOrReplace(currentEvent) { it.id == currentEvent.id }
                            currentEvent = coordinateCluster
                            currentEvent = coordinateCluster.copy(mediaItems = coordinateCluster.mediaItems + current.mediaItems)

                            merged = true
                            break
                        }
                    }
                }
                // If no merge occurs, treat the current cluster as a standalone cluster.
                if (!merged) {
                    mergedList.addOrReplace(currentEvent) { it.id == currentEvent.id }
                    currentEvent = current
                }
            } else {
                // Merge the current cluster directly with the base cluster
                currentEvent = currentEvent.copy(mediaItems = currentEvent.mediaItems + current.mediaItems)
            }

            // Clusters without a location never become the base, so later clusters are compared
            // against the last located one.
            if (current.hasGeoReference()) {
                lastGeoEvent = current
            }
        }

        // if the last cluster wasn't added, when it was the source for another event, then add it now
        if (lastGeoEvent.mediaItems.isNotEmpty()) {
            mergedList.addOrReplace(currentEvent) { it.id == currentEvent.id }
        }

        return mergedList
    }

    companion object {

        /** Default value for the threshold, ln(12). */
        private val DEFAULT_K = ln(30 / 2.5)
    }
}
