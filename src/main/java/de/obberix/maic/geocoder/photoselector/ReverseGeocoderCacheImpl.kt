/*
 * Wires a SQL driver and a geohash column adapter into the reverse-geocoder cache database and
 * defines its schema. Creating the schema builds the GeolocationCacheEntry table and an index on
 * geohash. The query object receives this instance so it can reach the adapter and the shared
 * listener list.
 */
package de.obberix.maic.geocoder.photoselector

import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

import de.obberix.maic.geocoder.GeolocationCacheEntry
import de.obberix.maic.geocoder.ReverseGeocoderCache

internal class ReverseGeocoderCacheImpl(
  driver: SqlDriver,
  internal val geolocationCacheEntryAdapter: GeolocationCacheEntry.Adapter
) : TransacterImpl(driver), ReverseGeocoderCache {
  override val reverseGeocoderCacheQueries: ReverseGeocoderCacheQueriesImpl =
      ReverseGeocoderCacheQueriesImpl(this, driver)

  object Schema : SqlDriver.Schema {
    override val version: Int
      get() = 2

    override fun create(driver: SqlDriver) {
      driver.execute(null, """
          |CREATE TABLE GeolocationCacheEntry (
          |    geohash INTEGER PRIMARY KEY, -- SQLite 64 bit INTEGER fits into Kotlin.Long
          |    lat REAL NOT NULL,
          |    lon REAL NOT NULL,
          |    city TEXT,
          |    country TEXT,
          |    state TEXT,
          |    region TEXT,
          |    languageCode TEXT NOT NULL
          |)
          """.trimMargin(), 0)
      driver.execute(null, "CREATE INDEX GeolocationCacheEntry_index  ON GeolocationCacheEntry(geohash)", 0)
    }

    override fun migrate(
      driver: SqlDriver,
      oldVersion: Int,
      newVersion: Int
    ) {
      // This runs only when moving from version 1 or lower to above 1. Rows that already exist get
      // 'de' as languageCode, which meets the NOT NULL constraint.
      if (oldVersion <= 1 && newVersion > 1) {
        driver.execute(null, """
            |ALTER TABLE GeolocationCacheEntry ADD COLUMN languageCode TEXT NOT NULL DEFAULT 'de'
            """.trimMargin(), 0)
      }
    }
  }
}
