package de.obberix.maic.clustering

import de.obberix.maic.util.freeze

/**
 * Represents an event naming result.
 *
 * @property result The naming result.
 * @property source The source of the naming result.
 * @property fallback If true, the naming result is a fallback.
 */
data class EventNamingResult(val result: String?, val source: EventNamingSource, val fallback: Boolean) {
    /**
     * Result may still be null, since a DEVICE result carries whatever client-side naming
     * returned.
     */
    init {
        freeze()
    }
}
