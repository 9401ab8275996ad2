/*
 * Runs the cache's two SQL statements: a lookup by geohash and language code, and an
 * insert-or-replace. Lookups return Query objects that register in the shared find listener list,
 * and each insert notifies that list so observed lookups run again. Geohash values pass through
 * the database's adapter as a Long both on write and on read.
 */
package de.obberix.maic.geocoder.photoselector

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.internal.copyOnWriteList

import de.obberix.maic.geocoder.GeolocationCacheEntry
import de.obberix.maic.geocoder.ReverseGeocoderCacheQueries
import de.obberix.maic.geohash.Geohash

internal class ReverseGeocoderCacheQueriesImpl(
  private val database: ReverseGeocoderCacheImpl,
  private val driver: SqlDriver
) : TransacterImpl(driver), ReverseGeocoderCacheQueries {
  /**
   * Listener list shared by every Find query. Because it is copy-on-write, notifications can
   * iterate over it while queries register or unregister.
   */
  internal val find: MutableList<Query<*>> = copyOnWriteList()

  /**
   * Reads columns by position, in table order, from SELECT *. The non-null asserts match the NOT
   * NULL columns, and the nullable text columns pass through unchanged.
   */
  fun <T : Any> find(
    geohash: Geohash,
    languageCode: String,
    mapper: (
      geohash: Geohash,
      lat: Double,
      lon: Double,
      city: String?,
      country: String?,
      state: String?,
      region: String?,
      languageCode: String
    ) -> T
  ): Query<T> = Find(geohash, languageCode) { cursor ->
    mapper(
      database.geolocationCacheEntryAdapter.geohashAdapter.decode(cursor.getLong(0)!!),
      cursor.getDouble(1)!!,
      cursor.getDouble(2)!!,
      cursor.getString(3),
      cursor.getString(4),
      cursor.getString(5),
      cursor.getString(6),
      cursor.getString(7)!!
    )
  }

  override fun find(geohash: Geohash, languageCode: String): Query<GeolocationCacheEntry> = find(geohash,
      languageCode) { geohash_, lat, lon, city, country, state, region, languageCode_ ->
    GeolocationCacheEntry.Impl(
      geohash_,
      lat,
      lon,
      city,
      country,
      state,
      region,
      languageCode_
    )
  }

  /**
   * Geohash is the primary key, so inserting the same cell again replaces the earlier row even
   * when its languageCode differs. Only one language per geohash is kept.
   */
  override fun insert(entry: GeolocationCacheEntry) {
    driver.execute(1277707146, """
        |INSERT OR REPLACE INTO GeolocationCacheEntry(geohash, lat, lon, city, country, state, region, languageCode)
        |VALUES (?, ?, ?, ?, ?, ?, ?, ?)
        """.trimMargin(), 8) {
          bindLong(1, database.geolocationCacheEntryAdapter.geohashAdapter.encode(entry.geohash))
          bindDouble(2, entry.lat)
          bindDouble(3, entry.lon)
          bindString(4, entry.city)
          bindString(5, entry.country)
          bindString(6, entry.state)
          bindString(7, entry.region)
          bindString(8, entry.languageCode)
        }
    // Notifying after the write makes any observed find query run again.
    notifyQueries(1277707146) { database.reverseGeocoderCacheQueries.find }
  }

  private inner class Find<out T : Any>(
    val geohash: Geohash,
    @JvmField val languageCode: String,
    mapper: (SqlCursor) -> T
  ) : Query<T>(find, mapper) {
    override fun execute(): SqlCursor = driver.executeQuery(-1446807862, """
        |SELECT *
        |FROM GeolocationCacheEntry
        |WHERE geohash = ?1 AND languageCode = ?2
        """.trimMargin(), 2) {
          bindLong(1, database.geolocationCacheEntryAdapter.geohashAdapter.encode(geohash))
          bindString(2, languageCode)
        }

    override fun toString(): String = "ReverseGeocoderCache.sq:find"
  }
}
