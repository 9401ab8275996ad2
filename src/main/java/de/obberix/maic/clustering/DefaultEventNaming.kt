/*
 * Picks a place name for an event from the reverse-geocoded coordinates of its media items. name
 * returns null unless the event has a geo reference. Otherwise getLocation geocodes every
 * coordinate and finds the most common city, state, country, island and region with their counts.
 * It then chooses one of those levels from how far the photos spread and how dominant each level
 * is. The geocoder is held for the object's whole life and released by close.
 */
package de.obberix.maic.clustering

import de.obberix.maic.data.Coordinate
import de.obberix.maic.data.Event
import de.obberix.maic.data.Geolocation
import de.obberix.maic.data.hasGeoReference
import de.obberix.maic.geocoder.ReverseGeocoder
import de.obberix.maic.util.centroid
import de.obberix.maic.util.freeze
import de.obberix.maic.util.haversine

class DefaultEventNaming(private val reverseGeocoder: ReverseGeocoder) {

    init {
        freeze(this)
    }

    fun name(event: Event): String? {
        return when {
            hasGeoReference(event) -> getLocation(event)
            else -> null
        }
    }

    private fun getLocation(event: Event): String? {
        val mediaCoordinates = event.mediaItems.mapNotNull { it.coordinate }
        val rOut = 0.1
        // Drops the first and last 10% of coordinates by list order, not by distance, before
        // measuring spread; 20 coordinates keep indices 2 until 18.
        val interval = mediaCoordinates.slice((mediaCoordinates.size * rOut).toInt() until (mediaCoordinates.size * (1 - rOut)).toInt())
        val radius = getRadius(interval)
        val localisation = reverseGeocoder.search(mediaCoordinates)
        val f = { g: Geolocation -> g.city }
        // Each call returns the level's most frequent non-null value and how many geocoded results
        // carry it.
        val (city, cityCount) = getMostCommonValueByKey(localisation, f)

        val fs = { g: Geolocation -> g.state }
        val (state, stateCount) = getMostCommonValueByKey(localisation, fs)

        val ff = { g: Geolocation -> g.country }
        val (country, countryCount) = getMostCommonValueByKey(localisation, ff)

        val fi = { g: Geolocation -> g.island }
        val (island, islandCount) = getMostCommonValueByKey(localisation, fi)

        val fr = { g: Geolocation -> g.region }
        val (region, regionCount) = getMostCommonValueByKey(localisation, fr)

        val best = when {
            // Tight clusters (radius under 15) or a city covering over 80% of results favour the
            // city unless islands rival it; for example, cityCount 10 and islandCount 6 give 5 > 6
            // false, so island wins.
            radius < 15 || cityCount > 0.8 * localisation.size -> when {
                cityCount * 0.5 > islandCount -> 0
                else -> 4 // Island
            }

            island != null && islandCount > 0.5 * stateCount -> 4 // island
            region != null && regionCount > 0.45 * stateCount -> 3
            state != null && country != null -> when {
                stateCount < 0.6 * countryCount -> 2 // country
                else -> 1 // state
            }

            else -> -1
        }
        // Indices map city 0, state 1, country 2, region 3, island 4; -1 yields null through
        // getOrNull, and a chosen level may itself be null.
        return listOf(city, state, country, region, island).getOrNull(best)
    }

    private fun getMostCommonValueByKey(
        listLocalation: List<Geolocation>,
        key: (Geolocation) -> (String?),
    ): Pair<String?, Int> {
        // Equal counts are broken by the greater key in string order; an empty or all-null input
        // yields null with count 0.
        val (value: String?, cnt: Int) = listLocalation
            .filter { key(it) != null }
            .groupBy { key(it) }
            .maxWithOrNull(
                compareBy<Map.Entry<String?, List<Geolocation>>> { it.value.size }
                    .thenBy { it.key }
            )?.let { it.key to it.value.size } ?: (null to 0)
        return value to cnt
    }

    private fun getRadius(list: List<Coordinate>): Double {
        // An empty list has no centroid and gives 0.0, which always steers getLocation into the
        // city branch.
        return list.centroid()
            ?.let { center -> list.asSequence().map { center.haversine(it) }.maxOrNull() }
            ?: 0.0
    }

    fun close() {
        reverseGeocoder.close()
    }
}
