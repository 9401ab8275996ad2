@file:JvmName("RunBlockingKt")

package de.obberix.maic.util

import kotlinx.coroutines.CoroutineScope

/**
 * Runs the suspending block on the calling thread, which waits until it is done, and returns its
 * result.
 */
fun <T> runBlocking(block: suspend CoroutineScope.() -> T): T = kotlinx.coroutines.runBlocking(block = block)
