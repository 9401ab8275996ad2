/*
 * Contract for naming an event relative to an optional center; implementations release resources
 * through close.
 */
package de.obberix.maic.clustering

import de.obberix.maic.data.Coordinate
import de.obberix.maic.data.Event
import java.io.Closeable

interface EventNaming : Closeable {

    fun name(event: Event, center: Coordinate?): EventNamingResult
}
