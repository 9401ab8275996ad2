/*
 * Cache queries: find looks up entries by geohash and language code, and insert stores one entry.
 */
package de.obberix.maic.geocoder

import com.squareup.sqldelight.Query

import de.obberix.maic.geohash.Geohash

interface ReverseGeocoderCacheQueries {
  fun find(geohash: Geohash, language: String): Query<GeolocationCacheEntry>

  fun insert(cache_entry: GeolocationCacheEntry)
}
