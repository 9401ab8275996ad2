@file:JvmName("CallFormsKt")

package de.obberix.maic.util

import de.obberix.maic.data.Coordinate

/**
 * [freeze] called with the object as argument: returns it unchanged.
 */
fun <T> freeze(obj: T): T = obj.freeze()

/**
 * All [r]-element combinations of the list, without replacement.
 */
fun <T> combinations(list: List<T>, r: Int): Sequence<List<T>> = list.combinations(r)

/**
 * The rows of the array one after the other.
 */
fun flatten(rows: Array<DoubleArray>): DoubleArray = rows.flatten()

/**
 * [haversine] distance in kilometres from this coordinate to [other].
 */
fun Coordinate.haversine(other: Coordinate): Double = haversine(this, other)

/**
 * [centroid] of the given coordinates, null for none.
 */
fun centroid(points: List<Coordinate>): Coordinate? = points.centroid()

/**
 * [median] of the given values, null for none.
 */
fun median(values: DoubleArray): Double? = values.median()
