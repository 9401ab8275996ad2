/*
 * Identity extension that returns its receiver unchanged, with the same static type.
 */
@file:JvmName("FreezeKt")

package de.obberix.maic.util

fun <T> T.freeze(): T = this
