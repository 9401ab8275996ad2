/*
 * Splits media into the ordered Moments the event clusterer works on. Items are sorted and
 * bucketed by calendar date, but items shortly after midnight can stay with the previous date.
 * Within each date, the sequence is then cut into Moments at long pauses or large jumps in place.
 * The thresholds for those cuts adapt to each date's own gap spread. The map keeps insertion
 * order, so the flatMap returns Moments chronologically.
 */
@file:JvmName("DefaultEventClustererKt")

package de.obberix.maic.clustering

import de.obberix.maic.data.Coordinate
import de.obberix.maic.data.Media
import de.obberix.maic.data.Moment
import de.obberix.maic.data.distanceTo
import de.obberix.maic.util.ActualTime
import de.obberix.maic.util.convert
import de.obberix.maic.util.median
import kotlin.math.max

fun List<Media>.groupByDay(): Map<String, List<Media>> {
    val sortedItems = this.sortedBy { it.timestamp }

    // First item of the current day group; items up to 4 hours after it stay in its group
    var groupAnchor: Media? = null
    // The key selector runs once per item in sorted order and shares state through groupAnchor,
    // which holds the latest item that kept its own date, not the first of the group.
    return sortedItems.groupByTo(mutableMapOf<String, MutableList<Media>>()) { mediaItem ->
        val currentKey = ActualTime.timestampToDate(mediaItem.timestamp)
        val effectiveKey = groupAnchor?.let { ActualTime.timestampToDate(it.timestamp) } ?: currentKey
        val groupTimeStamp = groupAnchor?.timestamp ?: 0L
        // Example: with the anchor at 23:00, an item at 01:30 the next day has a different key,
        // and 01:30 minus 4 h is 21:30, which is before 23:00, so it joins the earlier date. The
        // anchor does not move, so an item at 03:30 starts the new date.
        if (currentKey != effectiveKey && mediaItem.timestamp - 14_400_000 < groupTimeStamp) { // 4 hours
            effectiveKey
        } else {
            groupAnchor = mediaItem
            currentKey
        }
    }
}

fun Map<String, List<Media>>.groupByTime(): List<Moment> {
    return this.flatMap { (_, mediaList) ->
        // Step 1: Calculate temporal and geographic gaps
        val (minTimeGap, maxTimeGap, meanTimeGap) = calculateTimeGaps(mediaList)
        val (minGeoGap, maxGeoGap, meanGeoGap) = calculateGeoGaps(mediaList)

        // Step 2: Define threshold
        val timeThreshold = max((meanTimeGap + (maxTimeGap - minTimeGap)) * 0.5, 90.0)
        val geoThreshold = (meanGeoGap + (maxGeoGap - minGeoGap)) * 0.5

        // Step 3: Group data points dynamically
        val groups = mutableListOf<MutableList<Media>>()
        // Lists produced by groupBy are never empty, so first() is safe to call here.
        var currentGroup = mutableListOf(mediaList.first())
        var lastTime = convert(currentGroup.first().timestamp, 1000L)
        var lastCoordinate: Coordinate? = mediaList.first().coordinate
        var lastLocalTime = convert(mediaList.first().timestamp, 1000L)

        mediaList.drop(1).forEach { mediaItem ->
            val timeDiff = convert(mediaItem.timestamp, 1000L) - lastTime
            lastTime = convert(mediaItem.timestamp, 1000L)

            var distDiff = 0.0
            val itemCoordinate = mediaItem.coordinate
            // Speed is the distance since the last item with a coordinate, times 1000, over the
            // time since that item. Items without a coordinate leave lastCoordinate unchanged and
            // count as zero distance and zero speed.
            val speed =
                if (itemCoordinate != null) {
                    distDiff = itemCoordinate.distanceTo(lastCoordinate) ?: 0.0
                    val itemSpeed = (distDiff * 1000) / ((convert(mediaItem.timestamp, 1000L) - lastLocalTime) + 0.01)

                    lastCoordinate = mediaItem.coordinate
                    lastLocalTime = convert(mediaItem.timestamp, 1000L)
                    itemSpeed
                } else {
                    0.0
                }

            // Any cut needs a time gap above 90. After that, either the gap exceeds the date's
            // threshold, or the item moved more than 5 and that jump beats the geo threshold or
            // the speed exceeds 70.
            if (timeDiff > 90 && (timeDiff > timeThreshold || (distDiff > 5 && (distDiff > geoThreshold || speed > 70)))) {
                groups.add(currentGroup)
                currentGroup = mutableListOf()
            }

            currentGroup.add(mediaItem)
        }

        val moments =
            groups
                .also { if (currentGroup.isNotEmpty()) it.add(currentGroup) }
                .map { Moment.create(it) }

        moments
    }
}

private fun calculateTimeGaps(mediaList: List<Media>): Triple<Long, Long, Long> {
    val itr = mediaList.iterator()
    val timeGaps = mutableListOf<Long>()
    if (itr.hasNext()) {
        var current = itr.next()
        while (itr.hasNext()) {
            val next = itr.next()
            timeGaps.add(next.timestamp - current.timestamp)
            current = next
        }
    }

    // Gaps are taken between list neighbours, which are already sorted. With fewer than two items
    // every value is 0, and the third value is the median.
    val minTimeGap = timeGaps.minOrNull()?.let { convert(it, 1000L) } ?: 0L
    val maxTimeGap = timeGaps.maxOrNull()?.let { convert(it, 1000L) } ?: 0L
    val medianTimeGap = timeGaps.median()?.let { convert(it, 1000L) } ?: 0L
    return Triple(minTimeGap, maxTimeGap, medianTimeGap)
}

private fun calculateGeoGaps(mediaList: List<Media>): Triple<Double, Double, Double> {
    val itr = mediaList.iterator()
    val geoGaps = mutableListOf<Double>()
    if (itr.hasNext()) {
        var current = itr.next()
        while (itr.hasNext()) {
            val next = itr.next()
            // A gap counts as 0 when either neighbour lacks a coordinate, which lowers the minimum
            // and the median on partly tagged days.
            geoGaps.add(current.coordinate?.distanceTo(next.coordinate) ?: 0.0)
            current = next
        }
    }

    val minGeoGap = geoGaps.minOrNull() ?: 0.0
    val maxGeoGap = geoGaps.maxOrNull() ?: 0.0
    val medianGeoGap = geoGaps.median() ?: 0.0
    return Triple(minGeoGap, maxGeoGap, medianGeoGap)
}
