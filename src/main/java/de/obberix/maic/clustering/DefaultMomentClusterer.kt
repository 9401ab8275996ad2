/*
 * Splits a media list, in the given order, into moments and stamps every item with its moment's
 * generated id. getLogDiffs turns each consecutive pair into a log score built from time gap and
 * distance. clusterMoments closes the open moment after an item when that pair's score beats the
 * threshold plus the mean of nearby non-negative scores, and the raw timestamps are more than
 * 60000 apart.
 */
package de.obberix.maic.clustering

import de.obberix.maic.data.Media
import de.obberix.maic.data.generateId
import de.obberix.maic.log.Logger
import de.obberix.maic.util.convert
import de.obberix.maic.util.haversine
import kotlin.math.ln
import kotlin.math.max

class DefaultMomentClusterer {
    fun clusterMoments(
        medias: List<Media>,
        window: Int = 2,
        threshold: Double = DEFAULT_K
    ): List<Media> {
        val diffs = getLogDiffs(medias)
        return buildList {
            val moment = mutableListOf<Media>()
            diffs.forEachIndexed { index, diff ->
                moment.add(medias[index])
                var sum = 0.0
                var count = 0
                (-window..window).forEach {
                    val k = it + index
                    if (k < 0 || k >= diffs.size) {
                        count++
                        return@forEach
                    }
                    sum += max(0.0, diffs[k])
                }
                if (diff >= threshold + 1 / (2 * window + 1.0 - count) * sum && medias[index + 1].timestamp - medias[index].timestamp > 60000) {
                    val id = generateId(moment)
                    addAll(moment.map { it.copy(momentId = id) })
                    moment.clear()
                }
            }
            // The last item is never added inside the loop, so it joins whichever moment is still
            // open.
            moment.add(medias.last())
            val id = generateId(moment)
            addAll(moment.map { it.copy(momentId = id) })
        }
    }

    private fun getLogDiffs(list: List<Media>): List<Double> {
        val it = list.iterator()
        if (!it.hasNext()) {
            return emptyList()
        }
        val diffs = mutableListOf<Double>()
        var prev = it.next()
        while (it.hasNext()) {
            val next = it.next()
            val timeDiff = convert(next.timestamp, 1000) - convert(prev.timestamp, 1000)
            // A missing coordinate on either side falls back to a distance of 1.0; otherwise
            // haversine is scaled by 1000.
            val distance = prev.coordinate?.let { from -> next.coordinate?.let { 1000 * from.haversine(it) } } ?: 1.0
            val factor = distance / (timeDiff + 0.01)
            Logger.debug("moment debug:") { "distance between ${prev.filename} and ${next.filename}: $timeDiff, $distance, $factor" }
            // The 0.01 terms keep the logarithm defined when the time gap, distance and factor are
            // all zero.
            diffs += ln(factor + timeDiff + distance + 0.01)
            prev = next
        }
        return diffs
    }

    companion object {
        private val DEFAULT_K = ln(6.0)
    }
}
