@file:JvmName("CallFormsKt")

package de.obberix.maic.util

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
