package de.obberix.maic.geocoder

import io.ktor.client.HttpClient

internal val client = HttpClient()

internal fun buildReverseGeocodingUrl(lat: Double, lon: Double, zoom: Int = 10): String {
    // Doubles use Kotlin's default text, e.g. lat=52.5&lon=13.4&zoom=10.
    // The service is named by the system property maic.geocoder.url (runs and tests use a local one).
    val base = System.getProperty("maic.geocoder.url", "https://geocoder.example/nominatim")
    return "$base/reverse?format=geojson&lat=$lat&lon=$lon&zoom=$zoom"
}
