/*
 * Describes one stored geocoding row: a geohash cell, its coordinate, and nullable place names
 * with their language code. Adapter holds the ColumnAdapter that maps a Geohash to a Long column
 * and back.
 */
package de.obberix.maic.geocoder

import com.squareup.sqldelight.ColumnAdapter
import de.obberix.maic.geohash.Geohash

interface GeolocationCacheEntry {
    val geohash: Geohash

    val lat: Double

    val lon: Double

    val city: String?

    val country: String?

    val state: String?

    val region: String?

    val languageCode: String?

    class Adapter(
        val geohashAdapter: ColumnAdapter<Geohash, Long>
    )

    data class Impl(
        override val geohash: Geohash,
        override val lat: Double,
        override val lon: Double,
        override val city: String?,
        override val country: String?,
        override val state: String?,
        override val region: String?,
        override val languageCode: String?
    ) : GeolocationCacheEntry {
        // trimMargin strips everything up to each leading pipe, so the text prints one field per
        // line with a two-space indent.
        override fun toString(): String = """
    |GeolocationCacheEntry.Impl [
    |  geohash: $geohash
    |  lat: $lat
    |  lon: $lon
    |  city: $city
    |  country: $country
    |  state: $state
    |  region: $region
    |  languageCode: $languageCode
    |]
    """.trimMargin()
    }
}
