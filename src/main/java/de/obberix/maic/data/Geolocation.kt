/*
 * Holds a coordinate pair and its geohash as a Long, plus optional place names that default to
 * null.
 */
package de.obberix.maic.data

import de.obberix.maic.util.freeze

data class Geolocation(
    val lat: Double,
    val lon: Double,
    val geohash: Long,
    val city: String? = null,
    val country: String? = null,
    val state: String? = null,
    val region: String? = null,
    val island: String? = null,
) {
    init {
        this.freeze()
    }
}
