package de.brilaro.cewe.applib.core.utils.push;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import de.brilaro.cewe.applib.core.utils.push.util.UtilNotificationChannels;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIService;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.core.log.Log;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import org.slf4j.LoggerFactory;

/**
 * The device's push service (Firebase Cloud Messaging): its token, the order push status that the
 * trading partner's XTCI service keeps for that token, and the permission to show notifications.
 * Messages that arrive are shown by the messaging library in the channels of
 * {@link UtilNotificationChannels}.
 */
public class PushNotificationManager {

    /**
     * Numbers the permission requests, so each has its own key in the activity's result registry.
     */
    private static final AtomicInteger sPermissionRequests = new AtomicInteger();

    /**
     * Whether notifications may be shown, and whether the XTCI service sends order push messages to
     * this device.
     */
    public static class StatusResult {
        public final boolean notificationsPermitted;
        public final boolean xtciOrderPushEnabled;

        public StatusResult(boolean notificationsPermitted, boolean xtciOrderPushEnabled) {
            this.notificationsPermitted = notificationsPermitted;
            this.xtciOrderPushEnabled = xtciOrderPushEnabled;
        }
    }

    /**
     * Whether the push service is set up in this build (a Firebase app is configured) and switched
     * on locally; initPushService switches it on or off.
     */
    public static boolean isPushServiceEnabled(Context ctx) {
        return !FirebaseApp.getApps(ctx).isEmpty() && FirebaseMessaging.getInstance().isAutoInitEnabled();
    }

    /**
     * Switches the push service on or off, as the trading partner's setting says; when on, the
     * configured notification channels and the fallback channel are created.
     */
    public static void initPushService(Context ctx, boolean enabled) {
        LoggerFactory.getLogger(PushNotificationManager.class).info("initialising the push service, the partner's setting: push {}", enabled ? "on" : "off");
        if (FirebaseApp.getApps(ctx).isEmpty()) {
            Log.w(PushNotificationManager.class, "no Firebase app configured, push stays off");
            return;
        }
        FirebaseMessaging.getInstance().setAutoInitEnabled(enabled);
        if (enabled) {
            UtilNotificationChannels.createDefaultNotificationChannel(ctx);
            try {
                UtilNotificationChannels.setupNotificationChannels(ctx);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The device's push token; blocks until the messaging service has it.
     *
     * @throws ExecutionException when no Firebase app is configured or the token can't be had
     */
    public static String getPushToken(Context ctx) throws ExecutionException, InterruptedException {
        if (FirebaseApp.getApps(ctx).isEmpty()) {
            throw new ExecutionException(new IllegalStateException("no Firebase app configured"));
        }
        return Tasks.await(FirebaseMessaging.getInstance().getToken());
    }

    /**
     * Whether the app may show notifications: not switched off in the system settings, and from
     * Android 13 on the runtime permission is granted.
     */
    public static boolean hasPermission(Context ctx) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return NotificationManagerCompat.from(ctx).areNotificationsEnabled();
    }

    /**
     * Runs onGranted when notifications may be shown. Else, from Android 13 on, the user is asked
     * for the permission; where the app can't ask, the app's notification settings are opened.
     * onDenied runs when the permission is not given. Must be called on the main thread.
     */
    public static void verifyPermission(Context ctx, Runnable onGranted, Runnable onDenied) {
        if (hasPermission(ctx)) {
            onGranted.run();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ctx instanceof ComponentActivity
                && ContextCompat.checkSelfPermission(ctx, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            AtomicReference<ActivityResultLauncher<String>> launcher = new AtomicReference<>();
            launcher.set(((ComponentActivity) ctx).getActivityResultRegistry().register(
                    "push_notification_permission_" + sPermissionRequests.incrementAndGet(),
                    new ActivityResultContracts.RequestPermission(),
                    granted -> {
                        launcher.get().unregister();
                        if (granted && hasPermission(ctx)) {
                            onGranted.run();
                        } else {
                            onDenied.run();
                        }
                    }));
            launcher.get().launch(Manifest.permission.POST_NOTIFICATIONS);
            return;
        }
        // notifications are switched off in the system settings: only the user can switch them on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, ctx.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
        onDenied.run();
    }

    /**
     * Asks the XTCI service whether it sends order push messages to this device. A missing token
     * or a failed call counts as off.
     */
    public static StatusResult getXTCIPushStatus(Context ctx, XTCIService xtci) throws InterruptedException {
        boolean permitted = hasPermission(ctx);
        try {
            return new StatusResult(permitted, permitted && xtci.getPushStatus(getPushToken(ctx)));
        } catch (ExecutionException | XTCIException | XTCIServiceException e) {
            Log.e(PushNotificationManager.class, "failed to get the order push status", e);
            return new StatusResult(permitted, false);
        }
    }

    /**
     * Switches the order push messages of the XTCI service for this device on or off, and returns
     * the status the service has then. When the call fails, the status stays as it was before.
     */
    public static StatusResult setXTCIPushStatus(Context ctx, XTCIService xtci, boolean enabled) throws InterruptedException {
        try {
            xtci.setPushStatus(getPushToken(ctx), enabled);
        } catch (ExecutionException | XTCIException | XTCIServiceException e) {
            Log.e(PushNotificationManager.class, "failed to set the order push status", e);
            return new StatusResult(hasPermission(ctx), !enabled);
        }
        return getXTCIPushStatus(ctx, xtci);
    }
}
