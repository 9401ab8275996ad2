@file:JvmName("ClockKt")

package de.obberix.maic.util

import kotlin.time.Clock
import kotlin.time.milliseconds

/**
 * Wall-clock time since the Unix epoch, as a Duration.
 */
fun Clock.now() = System.currentTimeMillis()                // get current time in milliseconds
    .milliseconds                                           // construct Duration of it
