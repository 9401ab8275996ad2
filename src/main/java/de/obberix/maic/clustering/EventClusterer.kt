/*
 * Contract for grouping media items into events, optionally relative to a center coordinate.
 */
package de.obberix.maic.clustering

import de.obberix.maic.data.Coordinate
import de.obberix.maic.data.Event
import de.obberix.maic.data.Media

interface EventClusterer {
    fun cluster(mediaItems: List<Media>, center: Coordinate? = null): List<Event>
}
