/*
 * Decides whether push notifications are allowed on the partner side and caches that answer in a
 * shared static flag. One background thread, held in hpPushUpdater, asks the configuration's
 * force-push setting and otherwise the ordering details' push flag. After any Throwable from that
 * query it stores false, waits errorUpdateInterval and tries again. isPushEnabled combines the
 * local push-service setting with this flag and starts the query on first use, while initPush
 * starts the same query and passes the result to the push service. clearHpPushCache resets the
 * flag so the next lookup queries again.
 */
package de.brilaro.cewe.applib.core.utils.push;

import android.content.Context;

import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.xtci.XTCIException;
import de.brilaro.cewe.xtci.XTCIServiceException;
import de.brilaro.core.concurrent.ConditionalBoolean;
import de.brilaro.core.concurrent.Forked;
import de.brilaro.core.log.Log;

public class TradingPartnerPushConfig {
    /**
     * Cached answer shared by all callers; only the updater thread writes it, and clearHpPushCache
     * resets it.
     */
    private static ConditionalBoolean hpPushEnabled = new ConditionalBoolean();
    /**
     * Non-null while a query thread exists; updateHpPushCache returns early while it is set, so a
     * call made during a running query starts nothing and its callback is dropped.
     */
    private static Thread hpPushUpdater = null;
    /**
     * Milliseconds, passed to Thread.sleep between failed attempts.
     */
    private static long errorUpdateInterval = 30000; // query again in 30seconds


    public interface OnFinishedQuery {
        void onFinishedQuery(boolean enabled);
    }

    /**
     * Queries whether push is forced by the configuration or enabled in the ordering details.
     * @return true if hp push is enabled.
     * @throws XTCIException
     * @throws XTCIServiceException
     */
    private static boolean queryPushNotifications(Context ctx) throws InterruptedException, XTCIException, XTCIServiceException {
        AbsApplicationCewe.getMSetup(ctx);    // called before reading the configuration, result unused
        // When force push is set, the || skips fetching the ordering details.
        return AbsApplicationCewe.getMConfiguration(ctx).getPhotoworldConfiguration().getForcePush() || AbsApplicationCewe.getXtciService(ctx).getOrderingDetails().getContent().getPushNotifications();
    }

    public static void clearHpPushCache() {
        hpPushEnabled.reset();
    }

    private static synchronized void updateHpPushCache(Context ctx, OnFinishedQuery onNotSetAnymore) {
        if(hpPushUpdater!=null) {
            return;
        }
        hpPushUpdater = Forked.fork(() -> {
            try {
                while(true) {
                    try {
                        hpPushEnabled.set(queryPushNotifications(ctx));
                        break;
                    } catch(Throwable th) {
                        Log.e(TradingPartnerPushConfig.class, th);
                        // Readers see false while the query keeps failing, until one attempt
                        // succeeds.
                        hpPushEnabled.set(false);
                        Thread.sleep(errorUpdateInterval);
                    }
                }
                hpPushUpdater = null;
                if(onNotSetAnymore!=null) {
                    onNotSetAnymore.onFinishedQuery(hpPushEnabled.get());
                }
            } catch(InterruptedException e) {
                return;
            }
        });
    }

    /**
     * Starts a query only when no value is cached and no updater is running, then returns whatever
     * the flag holds.
     */
    private static boolean tryGetHpPushEnabled(Context ctx) throws InterruptedException {
        synchronized (hpPushEnabled) {
            if(!hpPushEnabled.isSet()) {
                if(hpPushUpdater==null) {
                    updateHpPushCache(ctx, null);
                }
            }
            return hpPushEnabled.get();
        }
    }

    /**
     * push is enabled in local settings and in partner settings
     */
    public static boolean isPushEnabled(Context ctx) throws InterruptedException {
        return PushNotificationManager.isPushServiceEnabled(ctx) && tryGetHpPushEnabled(ctx);
    }

    // initializes the push service once the partner setting is known
    public static void initPush(Context ctx) {
        updateHpPushCache(ctx, enabled -> {
            PushNotificationManager.initPushService(ctx, enabled);
        });
    }
}
