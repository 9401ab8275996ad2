@file:JvmName("CoordinateKt")

package de.obberix.maic.data

import de.obberix.maic.util.haversine

/**
 * Calculates the distance to another coordinate.
 *
 * @param other The other coordinate.
 * @return The distance to the other coordinate.
 */
fun Coordinate.distanceTo(other: Coordinate): Double {
    // A non-null argument resolves to this overload, since Coordinate is more specific than
    // Coordinate?.
    return haversine(this, other)
}

/**
 * Calculates the distance to another coordinate.
 *
 * @param coordinate The other coordinate.
 * @return The distance to the other coordinate, or null if the other coordinate is null.
 */
fun Coordinate.distanceTo(coordinate: Coordinate?): Double? {
    // Returns null instead of throwing when the other coordinate is absent.
    return coordinate?.let { haversine(this, it) }
}
