package de.obberix.maic.data

import de.obberix.maic.util.freeze

/**
 * A geographic coordinate defined by latitude and longitude.
 *
 * @property lat The latitude of the coordinate in the range [-90.0, 90.0].
 * @property lon The longitude of the coordinate in the range [-180.0, 180.0].
 */
data class Coordinate(val lat: Double, val lon: Double) {
    companion object {
        private val LAT_RANGE = -90.0..90.0
        private val LON_RANGE = -180.0..180.0

        private fun isInRange(lat: Double?, lon: Double?): Boolean {
            return lat != null && lon != null && lat in LAT_RANGE && lon in LON_RANGE
        }
    }

    init {
        freeze()

        // Both ranges are inclusive, so the poles and ±180 pass. NaN fails because every
        // comparison with NaN is false.
        require(isInRange(lat, lon)) {
            "Coordinate is ouf of range [coordinate=$this]"
        }
    }
}
