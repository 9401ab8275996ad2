/*
 * Finds the nearest city for a coordinate in a SQLite world database read through a SqlDriver,
 * along with its administrative, island and region names. Constructing the object first makes sure
 * the lookup indexes exist, so the tables must already be present. query searches the coordinate's
 * precision-4 geohash cell and its neighbourhood. It names each row in the requested language,
 * with English and local fallbacks, and returns the candidate closest by haversine distance.
 */
package de.obberix.maic.geocoder

import com.squareup.sqldelight.db.SqlDriver

import de.obberix.maic.data.Geolocation
import de.obberix.maic.geohash.Geohash
import de.obberix.maic.util.haversine

class WorldDao(private val sqlDriver: SqlDriver) {

  init {
    // precreate indices if required
    createIndexIfRequired("admin_levels", "index_admin", "id", true)
    createIndexIfRequired("cities", "index_cities", "geohash_4", false)
    createIndexIfRequired("islands", "index_island", "id", true)
    createIndexIfRequired("regions", "index_regions", "id", true)
  }

  internal fun query(language: ReverseGeocoderLanguage, lat: Double, lon: Double): Geolocation? {
    val geohash = Geohash(lat, lon, 4)
    // Builds an SQL IN list from the numeric geohash values; for example, cells 123 and 456 give
    // "(123, 456)".
    val stringHashes = geohash.neighbourhood().joinToString(prefix = "(", postfix = ")") { it.value.toString() }
    val languageCode = language.shortCode
    val defaultLanguageCode = DEFAULT_LANGUAGE_CODE.shortCode
    // Each name falls back from the requested language to English and then to the local column;
    // the language code is spliced into the column names.
    val sql = """
            SELECT geohash, geohash_4,
            IFNULL(cities.name_$languageCode, IFNULL(cities.name_$defaultLanguageCode, cities.name_local)) as name,
            IFNULL(name_admin_2_$languageCode, IFNULL(name_admin_2_$defaultLanguageCode, name_admin_2_local)) as name_admin_2,
            IFNULL(name_admin_4_$languageCode, IFNULL(name_admin_4_$defaultLanguageCode, name_admin_4_local)) as name_admin_4,
            IFNULL(islands.name_$languageCode, IFNULL(islands.name_$defaultLanguageCode, islands.name_local)) as islands_name,
            IFNULL(regions.name_$languageCode, IFNULL(regions.name_$defaultLanguageCode, regions.name_local)) as regions_name
            FROM cities
            LEFT JOIN admin_levels ON admin_levels.id = cities.id_admin
            LEFT JOIN islands ON islands.id = cities.id_island
            LEFT JOIN regions ON regions.id = cities.id_region
            WHERE geohash_4 IN $stringHashes
        """.trimIndent()
    return sqlDriver.executeQuery(null, sql, 0, null).use { cursor ->
      val locations = mutableListOf<Geolocation>()
      while (cursor.next()) {
        // A null geohash column makes requireNotNull throw; each candidate's position comes from
        // its row geohash via toLatLon.
        val cellGeohash = Geohash(requireNotNull(cursor.getLong(0)))
        val (cellLat, cellLon) = cellGeohash.toLatLon()
        locations.add(Geolocation(
            cellLat, cellLon, requireNotNull(cursor.getLong(1)),
            cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(6), cursor.getString(5),
        ))
      }

      // if we have more than one candidate, find the one with the closest distance
      var nearestGeolocation: Geolocation? = null
      // An empty result gives null; on ties the earlier row wins, because only a strictly smaller
      // distance replaces the current one.
      if (locations.isNotEmpty()) {
        nearestGeolocation = locations.first()
        if (locations.size > 1) {
          var nearestDistance = haversine(nearestGeolocation.lat, nearestGeolocation.lon, lat, lon)
          for (geolocation in locations.drop(1)) {
            val distance = haversine(geolocation.lat, geolocation.lon, lat, lon)
            if (nearestDistance.compareTo(distance) > 0) {
              nearestDistance = distance
              nearestGeolocation = geolocation
            }
          }
        }
      }
      nearestGeolocation
    }
  }

  private fun hasIndex(table: String, indexName: String): Boolean = sqlDriver.executeQuery(
      null, "PRAGMA INDEX_LIST(\"$table\");", 0, null).use { cursor ->
    while (cursor.next()) {
      val name = cursor.getString(1)
      if (name == indexName) {
        return true
      }
    }
    return false
  }

  private fun createIndex(table: String, indexName: String, column: String, unique: Boolean) {
    // A non-unique index leaves an empty placeholder, giving "CREATE  INDEX ...", which SQL
    // accepts.
    val uniqueValue = if (unique) "UNIQUE" else ""
    val sql = "CREATE $uniqueValue INDEX $indexName ON $table($column);"
    sqlDriver.execute(null, sql, 0, null)
  }

  private fun createIndexIfRequired(table: String, indexName: String, column: String, unique: Boolean) {
    if (!hasIndex(table, indexName)) {
      createIndex(table, indexName, column, unique)
    }
  }

  companion object

}
