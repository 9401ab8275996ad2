package de.brilaro.cewe.applib.core.utils.push.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.utils.push.config.NotificationConfiguration

/**
 * Channel setup is redone only when the device's locale list changes; the fallback channel is
 * created separately by createDefaultNotificationChannel.
 */
object UtilNotificationChannels {
    const val DEFAULT_NOTIFICATION_CHANNEL = "fcm_fallback_notification_channel"

    /**
     * Locale list of the last setup; null until the first call, so the first setup in a process
     * always runs.
     */
    private var setupLanguageTags: String? = null

    @JvmStatic
    fun getNotificationManager(context: Context): NotificationManager {
        return context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    @JvmStatic
    @Throws(InterruptedException::class)
    fun setupNotificationChannels(context: Context) {
        // check for the locale/language - the setup is only redone when it has changed
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        val oldSetupLanguageTags = setupLanguageTags
        val newSetupLanguageTags = context.resources.configuration.locales.toLanguageTags()

        // Same locale list as the last setup, so the configured channel names would not change.
        if (oldSetupLanguageTags == newSetupLanguageTags) {
            return
        }

        val configuration = NotificationConfiguration.fromRawResource(context, R.raw.notifications)
        // Channels that are not configured are deleted, but the fallback channel and the system's
        // "miscellaneous" channel are kept. Groups are created before channels because a channel
        // that names a group needs that group to exist.
        val notificationManager = getNotificationManager(context)

        // delete old channels
        notificationManager.notificationChannels.map { it.id } // all currently installed channel IDs
                .minus(configuration.channels.map { it.id })    // configured channels
                .minus(DEFAULT_NOTIFICATION_CHANNEL)           // (except default channel for fallback)
                // (except the system's miscellaneous channel)
                .minus("miscellaneous")
                .forEach { notificationManager.deleteNotificationChannel(it) }

        // delete old channel groups
        notificationManager.notificationChannelGroups.map { it.id } // all currently installed channel group IDs
                .minus(configuration.groups.map { it.id })    // configured channel groups
                .forEach { notificationManager.deleteNotificationChannelGroup(it) }

        // create/update channels
        notificationManager.createNotificationChannelGroups(configuration.groups)
        notificationManager.createNotificationChannels(configuration.channels)
        setupLanguageTags = newSetupLanguageTags
    }

    /**
     * Creates the fallback notification channel.
     *
     * This channel is supposed to be used, when the notification channel of the received notification is not configured
     * in the notification configuration.
     */
    @JvmStatic
    fun createDefaultNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }

        // Creating a channel with an existing ID does not add a second one, so repeated calls are
        // harmless. IMPORTANCE_HIGH lets fallback notifications show as heads-up.
        val notificationChannel = NotificationChannel(
                DEFAULT_NOTIFICATION_CHANNEL,
                context.getString(R.string.fcm_fallback_notification_channel_label),
                NotificationManager.IMPORTANCE_HIGH,
        )

        getNotificationManager(context).createNotificationChannel(notificationChannel)
    }
}
