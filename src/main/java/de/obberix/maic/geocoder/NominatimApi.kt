/*
 * Reverse-geocodes one coordinate with a blocking HTTP request to a Nominatim-style service that
 * answers in GeoJSON. reverseGeocoding fetches the body, deserialize parses it into a
 * FeatureCollection, and toGeolocation turns the first feature into a Geolocation. The requested
 * coordinate is then copied in and the result is frozen. Any exception along the way is logged as
 * a warning and gives null.
 */
package de.obberix.maic.geocoder

import de.obberix.maic.data.Geolocation
import de.obberix.maic.geohash.Geohash
import de.obberix.maic.geojson.FeatureCollection
import de.obberix.maic.log.Logger
import de.obberix.maic.util.freeze
import de.obberix.maic.util.runBlocking

import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.statement.bodyAsText

import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal object NominatimApi {

    fun reverseGeocoding(lat: Double, lon: Double, language: ReverseGeocoderLanguage): Geolocation? {
        return runBlocking {
            try {
                // 10 * 1000L is ten seconds in milliseconds; on expiry withTimeout throws, and the
                // catch below turns that into null.
                val body = withTimeout(10 * 1000L) {
                    client.get(buildReverseGeocodingUrl(lat, lon)) {
                        header("Accept-Language", language.shortCode)
                    }.bodyAsText()
                }
                // Keep the requested coordinate instead of the one reported by the service
                deserialize(body)?.let { toGeolocation(it) }?.copy(lat, lon)?.freeze()
            } catch (e: Exception) {
                Logger.warn("NominatimApi") { e.toString() }
                null
            }
        }
    }

    internal fun deserialize(body: String?): FeatureCollection? {
        return if (body == null) {
            null
        } else {
            // ignoreUnknownKeys lets fields the FeatureCollection model lacks pass without
            // failing; a fresh Json instance is built on each call.
            Json { ignoreUnknownKeys = true }.decodeFromString(FeatureCollection.serializer(), body)
        }
    }

    internal fun toGeolocation(collection: FeatureCollection): Geolocation? {
        // Only the first feature counts; a null or empty feature list gives null.
        return collection.features?.firstOrNull()
            ?.let { feature ->
                // GeoJSON stores positions as [lon, lat]
                val coordinates = feature.geometry?.coordinates ?: return@let null
                Geolocation(
                    lat = coordinates[1],
                    lon = coordinates[0],
                    geohash = Geohash(coordinates[1], coordinates[0], 8).value,
                    country = feature.properties?.get("address")?.jsonObject?.get("country")?.jsonPrimitive?.contentOrNull,
                    city = feature.properties?.get("address")?.jsonObject?.get("locality")?.jsonPrimitive?.contentOrNull,
                )
            }
    }

}
