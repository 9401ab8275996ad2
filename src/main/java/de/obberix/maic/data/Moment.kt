/*
 * Builds a moment from a list of media, hashing their concatenated ids into the moment id and
 * copying each item with that id as its momentId. It derives a centroid from the located items and
 * the median timestamp.
 */
package de.obberix.maic.data

import de.obberix.maic.util.centroid
import de.obberix.maic.util.freeze
import de.obberix.maic.util.getSha256
import de.obberix.maic.util.median

/**
 * Represents a group of media items.
 */
data class Moment(
        val id: String? = null,
        val name : String? =null,
        val mediaItems : List<Media> = emptyList()
){

    init{
        freeze(this)
    }

    /**
     * the centroid of a moment
     */
    val centroid: Coordinate?
        get(){
            return mediaItems.mapNotNull{ it.coordinate}.centroid()
        }
    val meanTime: Long?
        get(){
            // Computed as the median of all item timestamps, not the mean.
            return mediaItems.map{ it.timestamp }.median()
        }

    companion object{
        internal fun create(mediaItems: List<Media>): Moment {
            // Item order matters: the same items in another order give a different hash, and so a
            // different moment id.
            val id = mediaItems.generateId()
            return Moment(
                    id,
                    mediaItems = mediaItems.map{it.copy(momentId = id)}
            )
        }
    }
}
fun Moment.hasGeoReference() = mediaItems.any{ it.coordinate != null}

/**
 * SHA-256 of the concatenated media ids.
 */
fun List<Media>.generateId(): String {
    return joinToString("") {  it.id }.getSha256()
}
