/*
 * Null-check helpers: each runs its block only for a non-null (trigraph) or null (elvis) receiver,
 * otherwise returning null.
 */
package de.brilaro.cewe.applib.core.utils

fun <T, R> T.trigraph(block: () -> R): R? {
	return when {
		this != null -> block()
		else -> null
	}
}

fun <T, R> T?.elvis(block: () -> R): R? {
	return when {
		this == null -> block()
		else -> null
	}
}
