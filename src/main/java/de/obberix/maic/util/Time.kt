package de.obberix.maic.util

/**
 * Convert a time value by dividing it by the given factor; zero stays zero.
 */
fun convert(value: Long, toSecondsFactor: Long) = if (value != 0L) value / toSecondsFactor else value
