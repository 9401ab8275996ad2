/*
 * Shows the progress of an order fulfillment as the notification of a foreground service. Callers
 * start and stop it through the companion helpers. onStartCommand sets up channels, posts a 0%
 * progress notification and registers the handlers on a FulfillmentEventHandlers built from the
 * fulfillment event queue. Each handler builds a notification through createNotificationBuilder
 * and hands it to updateForegroundNotification. That method records the last posted id and
 * progress so that unchanged states are not posted again.
 */
package de.brilaro.cewe.applib.core.ui.task.fulfillment

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap

import de.brilaro.cewe.applib.core.AbsApplicationCewe
import de.brilaro.cewe.applib.core.R
import de.brilaro.cewe.applib.core.modules.CWMFulfillment
import de.brilaro.cewe.applib.core.utils.BumpingActivity
import de.brilaro.cewe.applib.core.utils.push.util.UtilNotificationChannels
import de.brilaro.cewe.cart.XTCIFulfillmentProcessor
import de.brilaro.core.concurrent.Forked

class OrderTransferForegroundService : Service() {

    companion object {

        @JvmStatic
        fun startForegroundService(context: Context) {
            // A service started this way must call startForeground soon after starting, which
            // onStartCommand does through its first onProgress call.
            ContextCompat.startForegroundService(context, Intent(context, OrderTransferForegroundService::class.java))
        }

        @JvmStatic
        fun stopForegroundService(context: Context) {
            context.stopService(Intent(context, OrderTransferForegroundService::class.java))
        }
    }

    /**
     * Set on each onStartCommand; it is null until the forked block has run, and while null the
     * handlers pass actionRequired = false.
     */
    private var fulfillmentEvents: FulfillmentEventHandlers? = null

    /**
     * Decoded once on first use and then shared by every notification; the !! throws if the
     * drawable cannot be loaded.
     */
    private val largeIcon by lazy { getDrawable(R.mipmap.ic_launcher_fotowelt)!!.toBitmap() }

    /**
     * Id and progress of the last posted notification; both start null, so the first update always
     * posts.
     */
    private var currentNotificationId: Int? = null
    private var currentProgress: Int? = null

    // Only re-posts the foreground notification when its id or progress changed
    private fun updateForegroundNotification(notificationId: Int,
                                             progress: Int? = null,
                                             notificationBuilder: () -> Notification) {
        if (currentNotificationId == null || currentNotificationId != notificationId
            || currentProgress != progress) {
            currentNotificationId = notificationId
            currentProgress = progress
            startForeground(notificationId, notificationBuilder())
        }
    }

    private fun createNotificationBuilder(actionRequired: Boolean): NotificationCompat.Builder {
        // Tapping any of these notifications opens BumpingActivity; request code 0 and flags 0 are
        // the same for every notification here.
        val returnToAppPendingIntent = PendingIntent.getActivity(this,
            0,
            BumpingActivity.startIntent(this),
            0)
        // Chooses between two channels whose importance is fixed when they are created;
        // actionRequired only changes priority and sound directly below API 26.
        val channelId = if (actionRequired) {
            getString(R.string.order_process_action_required_channel_id)
        } else {
            getString(R.string.order_process_info_channel_id)
        }
        return NotificationCompat.Builder(this, channelId).apply {
            setLargeIcon(largeIcon)
            setSmallIcon(R.drawable.ico_notification_info)
            setContentIntent(returnToAppPendingIntent)
            // Without notification channels, priority and sound are set on the notification itself
            if (actionRequired && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                priority = NotificationCompat.PRIORITY_MAX
                setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            }
        }
    }

    private fun onProgress(progress: XTCIFulfillmentProcessor.FulfillmentProgress) {
        // Fraction to whole percent, truncated: 0.427 gives 42 and 0.999 gives 99, so repeated
        // fractions within one percent do not post again.
        val percentProgress = (progress.progress * 100).toInt()
        updateForegroundNotification(R.id.notification_progress_id, percentProgress) {
            createNotificationBuilder(false).apply {
                setContentTitle(getString(R.string.notification_order_is_processing))
                setTicker(getString(R.string.notification_tap_to_return_to_app))
                setProgress(100, percentProgress, false)
                setOngoing(true)
            }.build()
        }
    }

    private fun onAwaitDisableDuplicateCheck() {
        // These handlers pass no progress, so currentProgress becomes null, and the same event
        // arriving again posts nothing new.
        updateForegroundNotification(R.id.notification_duplicate_check_id) {
            // actionRequired is true only when the handlers exist and hasFrontend() returns false;
            // a null fulfillmentEvents gives false.
            createNotificationBuilder(fulfillmentEvents?.hasFrontend() == false).apply {
                setContentTitle(getString(R.string.notification_order_found_similar))
                setContentText(getString(R.string.notification_tap_to_return_to_app))
            }.build()
        }
    }

    private fun onAwaitRetryAgain(e: Throwable) {
        updateForegroundNotification(R.id.notification_retry_again_id) {
            createNotificationBuilder(fulfillmentEvents?.hasFrontend() == false).apply {
                setContentTitle(getString(R.string.notification_order_error))
                setContentText(getString(R.string.notification_tap_to_return_to_app))
            }.build()
        }
    }

    private fun onAwaitPayment() {
        updateForegroundNotification(R.id.notification_purchase_id) {
            createNotificationBuilder(fulfillmentEvents?.hasFrontend() == false).apply {
                setContentTitle(getString(R.string.order_status_paying))
                setContentText(getString(R.string.notification_order_enter_payment_info))
            }.build()
        }
    }

    private fun onPurchaseComplete() {
        // Completion and cancellation use the same notification id, so the service's notification
        // slot is replaced rather than a second one added.
        updateForegroundNotification(R.id.notification_complete_or_canceled_id) {
            createNotificationBuilder(fulfillmentEvents?.hasFrontend() == false).apply {
                setContentTitle(getString(R.string.notification_order_is_finished))
                setContentText(getString(R.string.notification_tap_to_return_to_app))
            }.build()
        }
    }

    private fun onPurchaseCanceled() {
        updateForegroundNotification(R.id.notification_complete_or_canceled_id) {
            // Cancellation always uses the info channel, regardless of hasFrontend().
            createNotificationBuilder(false).apply {
                setContentTitle(getString(R.string.notification_order_is_canceled))
                setContentText(getString(R.string.notification_tap_to_return_to_app))
            }.build()
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {

        // The body is handed to Forked.forkRunIgnoreInterrupt instead of running inline, so
        // onStartCommand returns before it finishes.
        Forked.forkRunIgnoreInterrupt {
            UtilNotificationChannels.setupNotificationChannels(this)
            // Channels are created first because from API 26 a notification needs its channel to
            // exist; this first post also satisfies the startForeground requirement.
            onProgress(XTCIFulfillmentProcessor.FulfillmentProgress().setProgress(0f))

            val fulfillment: CWMFulfillment = AbsApplicationCewe.getMFullfillment(this)
            // Method references bind the handlers to this service instance; a second start
            // replaces the earlier handler object.
            fulfillmentEvents = FulfillmentEventHandlers(fulfillment.eventQueue).apply {
                setOnProgressListener(::onProgress)
                setOnAwaitDisableDuplicateCheck(::onAwaitDisableDuplicateCheck)
                setOnAwaitRetryAgain(::onAwaitRetryAgain)
                setOnAwaitPaymentListener(::onAwaitPayment)
                setOnPurchaseCompleteListener(::onPurchaseComplete)
                setOnPurchaseCanceledListener(::onPurchaseCanceled)
            }
        }
        // If the system kills the service, it is not recreated until another start call arrives.
        return START_NOT_STICKY
    }
}
