/*
 * Caches reverse geocoding results per language in a SQLDelight database, keyed by a precision-8
 * geohash. The queries are built lazily, so the database is first touched on the first get or put.
 * getOrPut reads the cache and stores only a non-null computed result.
 */
package de.obberix.maic.geocoder.cache

import com.squareup.sqldelight.ColumnAdapter
import com.squareup.sqldelight.db.SqlDriver

import de.obberix.maic.data.Coordinate
import de.obberix.maic.data.Geolocation
import de.obberix.maic.geocoder.GeolocationCacheEntry
import de.obberix.maic.geocoder.ReverseGeocoderCache
import de.obberix.maic.geocoder.ReverseGeocoderCacheQueries
import de.obberix.maic.geocoder.ReverseGeocoderLanguage
import de.obberix.maic.geohash.Geohash

class GeolocationCache(sqlDriver: SqlDriver, private val language: ReverseGeocoderLanguage) {

  private val queries: ReverseGeocoderCacheQueries by lazy {
    // Stores Geohash columns as their Long value and rebuilds them from it.
    val adapter = GeolocationCacheEntry.Adapter(object : ColumnAdapter<Geohash, Long> {

      override fun decode(databaseValue: Long): Geohash = Geohash(databaseValue)

      override fun encode(value: Geohash): Long = value.value

    })
    ReverseGeocoderCache(sqlDriver, adapter).reverseGeocoderCacheQueries
  }

  /**
   * executeAsOneOrNull returns null on a miss and throws if more than one entry matches.
   */
  operator fun get(coordinate: Coordinate): Geolocation? =
      queries.find(Geohash(coordinate.lat, coordinate.lon, 8), language.shortCode).executeAsOneOrNull()?.toGeolocation()

  fun put(location: Geolocation) {
    queries.insert(location.toCacheEntry())
  }

  /**
   * A null from defaultValue is not stored, so the next call computes that miss again.
   */
  fun getOrPut(coordinate: Coordinate, defaultValue: () -> Geolocation?): Geolocation? =
      get(coordinate) ?: defaultValue.invoke()?.also { put(it) }

  private fun Geolocation.toCacheEntry(): GeolocationCacheEntry.Impl = GeolocationCacheEntry.Impl(Geohash(lat, lon, 8), lat, lon,
      city, country, state, region, language.shortCode
  )

  private fun GeolocationCacheEntry.toGeolocation():Geolocation = Geolocation(lat, lon, geohash.value, city, country, state, region)

  companion object
}
