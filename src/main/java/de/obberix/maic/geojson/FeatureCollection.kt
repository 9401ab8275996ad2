/*
 * Wraps a decoded list of features with an optional type and a licence string. The licence has no
 * default, so serialized input must carry it, while type and features fall back to null.
 */
package de.obberix.maic.geojson

import kotlinx.serialization.Serializable

@Serializable
class FeatureCollection (
    private val type: String? = null,
    private val licence: String?,
    val features: List<Feature>? = null
){


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is FeatureCollection && type == other.type && licence == other.licence && features == other.features
    }

    /**
     * Hashes the same three fields that equals compares, counting null as 0.
     */
    override fun hashCode(): Int {
        var result = type?.hashCode() ?: 0
        result = 31 * result + (licence?.hashCode() ?: 0)
        result = 31 * result + (features?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "FeatureCollection(type=$type, licence=$licence, features=$features)"
    }


}
