/*
 * Builds the reverse geocoder cache database: invoke creates an instance from a SqlDriver and a
 * GeolocationCacheEntry adapter, and schema returns the SqlDriver schema for it.
 */
package de.obberix.maic.geocoder

import com.squareup.sqldelight.db.SqlDriver

import de.obberix.maic.geocoder.photoselector.newInstance
import de.obberix.maic.geocoder.photoselector.schema

interface ReverseGeocoderCache {
  val reverseGeocoderCacheQueries: ReverseGeocoderCacheQueries

  companion object {
    operator fun invoke(driver: SqlDriver, GeolocationCacheEntryAdapter: GeolocationCacheEntry.Adapter): ReverseGeocoderCache = ReverseGeocoderCache::class.newInstance(driver, GeolocationCacheEntryAdapter)
    val schema: SqlDriver.Schema get() = ReverseGeocoderCache::class.schema
  }
}
