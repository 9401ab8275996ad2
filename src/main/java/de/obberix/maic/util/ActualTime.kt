package de.obberix.maic.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Calendar dates of timestamps in the device's time zone, as the user lived them.
 */
object ActualTime {
    /**
     * The local date of a timestamp in milliseconds since the epoch, as "yyyy-MM-dd".
     */
    fun timestampToDate(timestamp: Long): String {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
        format.timeZone = TimeZone.getDefault()
        return format.format(Date(timestamp))
    }
}
