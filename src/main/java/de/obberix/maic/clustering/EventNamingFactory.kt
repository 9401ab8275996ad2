@file:JvmMultifileClass
@file:JvmName("EventNamingKt")

package de.obberix.maic.clustering

import de.obberix.maic.data.Coordinate
import de.obberix.maic.data.Event
import de.obberix.maic.data.isNearHome
import de.obberix.maic.geocoder.ReverseGeocoder
import de.obberix.maic.util.freeze
import java.io.IOException

/**
 * Factory function to create an event naming strategy.
 *
 * @param clientSideReverseGeocoder The client-side reverse geocoder.
 * @param serverSideReverseGeocoder The server-side reverse geocoder.
 * @return The event naming strategy.
 */
fun createEventNaming(
    clientSideReverseGeocoder: ReverseGeocoder,
    serverSideReverseGeocoder: ReverseGeocoder
): EventNaming = object : EventNaming {
    // Events near home try server-side naming first. Client-side naming runs if the event is not
    // near home or the server returns null.
    override fun name(event: Event, coordinate: Coordinate?): EventNamingResult {
        val isNearHome = event.isNearHome(coordinate)
        if (isNearHome) {
            // Events near home are named server-side first
            val name = serverSideEventNaming.name(event)
            if (name != null) {
                // No need to fallback
                return EventNamingResult(name, EventNamingSource.CLOUD, false)
            }
        }

        val name = clientSideEventNaming.name(event)
        // Fallback is true only when the server-side attempt was made and returned null.
        return EventNamingResult(name, EventNamingSource.DEVICE, isNearHome)
    }

    @Throws(IOException::class)
    override fun close() {
        // If the client-side close throws, the server-side close is skipped.
        clientSideEventNaming.close()
        serverSideEventNaming.close()
    }

    private val clientSideEventNaming = DefaultEventNaming(clientSideReverseGeocoder)
    private val serverSideEventNaming = DefaultEventNaming(serverSideReverseGeocoder)

    // Initializers run in textual order, so both naming instances exist before freeze runs.
    init {
        freeze()
    }
}
