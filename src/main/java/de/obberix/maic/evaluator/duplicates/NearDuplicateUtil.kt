package de.obberix.maic.evaluator.duplicates

import de.obberix.maic.data.Media

internal object NearDuplicateUtil {

    @Suppress("MemberVisibilityCanBePrivate")
    fun clusterByTime(
        medias: List<Media>,
        interval: Int = 1 * 60 * 1000
    ): MutableList<MutableList<Media>> {
        val clusteredList = mutableListOf<MutableList<Media>>()

        var lastTimestamp: Long? = null
        var buckets = mutableListOf<Media>()
        // Sorting lets each gap be measured against the previous item only.
        for (media in medias.sortedBy { it.timestamp }) {
            val thisTimestamp = media.timestamp
            // A gap of more than interval ms starts a new group, once the current group
            // holds at least one item.
            if (thisTimestamp - (lastTimestamp ?: thisTimestamp) > interval && buckets.size > 0) {
                clusteredList.add(buckets)
                buckets = mutableListOf()
            }
            buckets.add(media)
            lastTimestamp = thisTimestamp
        }
        // Adds the trailing group. Empty input returns an empty list.
        if (buckets.size > 0) clusteredList.add(buckets)

        return clusteredList
    }
}
