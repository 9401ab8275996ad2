/*
 * Reverse-geocodes batches of coordinates through a per-language cache backed by a SQL driver,
 * asking the remote service only on a cache miss.
 */
package de.obberix.maic.geocoder

import com.squareup.sqldelight.db.SqlDriver

import de.obberix.maic.data.Coordinate
import de.obberix.maic.data.Geolocation
import de.obberix.maic.geocoder.cache.GeolocationCache
import de.obberix.maic.log.Logger
import de.obberix.maic.util.freeze

abstract class RemoteReverseGeocoder(
    private val sqlDriver: SqlDriver,
    protected val language: ReverseGeocoderLanguage,
) : ReverseGeocoder {

    /**
     * Lazy, so the cache is built on the first search, not at construction.
     */
    private val cache by lazy { GeolocationCache(sqlDriver, language) }

    init {
        freeze()
    }

    override fun search(coordinates: List<Coordinate>): List<Geolocation> {
        return coordinates
            .mapNotNull { coordinate ->
                cache.getOrPut(coordinate) {
                    // Runs only on a cache miss and blocks the caller for up to ten seconds; a
                    // null answer is dropped by mapNotNull.
                    NominatimApi.reverseGeocoding(coordinate.lat, coordinate.lon, language)
                }
            }
            .freeze()
    }

    override fun close() {
        try {
            sqlDriver.close()
        } catch (e: Throwable) {
            // Errors are logged and not rethrown, so close does not fail.
            Logger.error("RemoteReverseGeocoder") { "Can't close SqlDriver [error=${e.message}]" }
        }
    }

    private companion object {}
}
