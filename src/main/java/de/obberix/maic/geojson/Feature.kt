/*
 * Holds one GeoJSON-style feature decoded with kotlinx.serialization: an optional type, a point
 * geometry, a bounding box and free-form JSON properties, each null when absent. Equality, hashing
 * and text output cover all four fields, including the private ones.
 */
package de.obberix.maic.geojson

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
class Feature {

    private var type: String? = null

    val geometry: Point? = null
    private var bbox: List<Double?>? = null
    val properties: Map<String, JsonElement?>? = null


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is Feature && type == other.type && geometry == other.geometry && bbox == other.bbox && properties == other.properties
    }

    /**
     * Mixes the same four fields that equals compares with the usual multiply-by-31 step, counting
     * null as 0.
     */
    override fun hashCode(): Int {
        var result = type?.hashCode() ?: 0
        result = 31 * result + (geometry?.hashCode() ?: 0)
        result = 31 * result + (bbox?.hashCode() ?: 0)
        result = 31 * result + (properties?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Feature(type=$type, geometry=$geometry, bbox=$bbox, properties=$properties)"
    }
}
