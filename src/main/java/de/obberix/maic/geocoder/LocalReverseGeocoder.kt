/*
 * Looks up each coordinate through WorldDao in the configured language and keeps the matches in
 * input order. Coordinates without a match are dropped, so the result can be shorter than the
 * input and is not aligned by index.
 */
package de.obberix.maic.geocoder

import com.squareup.sqldelight.db.SqlDriver
import de.obberix.maic.data.Coordinate
import de.obberix.maic.data.Geolocation
import de.obberix.maic.log.Logger
import de.obberix.maic.util.freeze

/**
 * Reverse geocoder that maps a coordinate to a [Geolocation] without an internet connection,
 * using a local SQLite database.
 */
abstract class LocalReverseGeocoder(
    private val sqlDriver: SqlDriver,
    private val language: ReverseGeocoderLanguage,
) : ReverseGeocoder {
    /**
     * Built on the first search, so constructing the geocoder does not touch the database.
     */
    private val dao: WorldDao by lazy {
        WorldDao(sqlDriver)
    }

    init { freeze() }

    override fun search(coordinates: List<Coordinate>): List<Geolocation> = coordinates
        .mapNotNull { coordinate ->
            dao.query(
                language = language,
                lat = coordinate.lat,
                lon = coordinate.lon,
            )
        }
        .also { it.freeze() }

    override fun close() {
        try {
            sqlDriver.close()
        } catch (e: Throwable) {
            Logger.error("LocalReverseGeocoder") { "Can't close SqlDriver [error=${e.message}]" }
        }
    }
}
