package de.brilaro.android.emojicompat.internal

import android.os.SystemClock

/**
 * A stop watch started when it is created; it measures on the monotonic clock, so changes of the
 * wall clock do not disturb it.
 */
class StopWatchNow {
    private val startNanos = SystemClock.elapsedRealtimeNanos()

    /**
     * The milliseconds passed since the creation.
     */
    fun currentMillis(): Long = (SystemClock.elapsedRealtimeNanos() - startNanos) / 1_000_000L

    /**
     * The seconds passed since the creation.
     */
    fun currentSeconds(): Double = (SystemClock.elapsedRealtimeNanos() - startNanos) / 1_000_000_000.0
}
