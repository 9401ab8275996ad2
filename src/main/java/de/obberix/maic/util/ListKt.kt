/*
 * Overwrites the first element matching the predicate in place, or appends when nothing matches;
 * any later matches are kept.
 */
@file:JvmName("ListKt")

package de.obberix.maic.util

fun <T> MutableList<T>.addOrReplace(replacement: T, predicate: (T) -> Boolean) {
    val indexOfMatching = indexOfFirst(predicate)
    if (indexOfMatching != -1) {
        this[indexOfMatching] = replacement
    } else {
        add(replacement)
    }
}
