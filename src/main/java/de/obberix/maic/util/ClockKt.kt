@file:JvmName("ClockKt")

package de.obberix.maic.util

import kotlin.time.Clock
import kotlin.time.Duration.Companion.milliseconds

/**
 * Wall-clock time since the Unix epoch, as a Duration.
 */
@OptIn(kotlin.time.ExperimentalTime::class)
fun Clock.now() = System.currentTimeMillis()                // get current time in milliseconds
    .milliseconds                                           // construct Duration of it
