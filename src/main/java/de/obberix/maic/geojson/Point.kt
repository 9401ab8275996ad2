/*
 * Holds a point geometry as its coordinate list, empty unless decoded.
 */
package de.obberix.maic.geojson

import kotlinx.serialization.Serializable

@Serializable
class Point {
    val coordinates: List<Double> = emptyList()
}
