/*
 * Holds the Android notification channels and channel groups built from a raw resource, converting
 * each parsed raw entry with the given context.
 */
package de.brilaro.cewe.applib.core.utils.push.config

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.content.Context

class NotificationConfiguration(
    val channels: List<NotificationChannel>,
    val groups: List<NotificationChannelGroup>
) {
    companion object {
        @Throws(InterruptedException::class)
        fun fromRawResource(context: Context, rawResId: Int): NotificationConfiguration {

            // Channels and groups are mapped separately, and each keeps its order from the raw
            // definition.
            val raw = RawNotifications.fromRawResource(context, rawResId)
            return NotificationConfiguration(
                channels = raw.channels.map {
                    it.toAndroidNotificationChannel(context)
                },
                groups = raw.groups.map {
                    it.toAndroidNotificationChannelGroup(context)
                }
            )
        }
    }
}
