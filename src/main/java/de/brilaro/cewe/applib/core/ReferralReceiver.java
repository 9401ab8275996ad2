/*
 * Connects to the Play Install Referrer service as soon as an instance is built. After a
 * successful connection it reads the referrer string. If that string contains "utm_term=", it
 * parses it as a CREF and stores it through CREFStore in the preferences file named by
 * PLAYSTORE_TAG. CREFStore keeps a single string value under the key PLAYSTORE_TAG in a private
 * preferences file named by its tag. It writes cref.toString() and reads the value back with
 * CREF.fromString, so a value that cannot be parsed reads as absent.
 */
package de.brilaro.cewe.applib.core;

import android.content.Context;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.crashlytics.android.Crashlytics;

import de.brilaro.cewe.applib.core.utils.SupportietySilentLogger;
import de.brilaro.cewe.xtci.CREF;

import org.slf4j.LoggerFactory;

public class ReferralReceiver {

    /**
     * Serves both as the preferences key inside every CREFStore and as the file name the
     * constructor stores under.
     */
    public static final String PLAYSTORE_TAG = "cref";

    public static class CREFStore {
        private Context context;
        private String tag;

        public CREFStore(Context context, String tag) {
            this.context = context;
            this.tag = tag;
        }

        public void setCREF(CREF cref) {
            // commit writes synchronously; the stored text must parse back with CREF.fromString
            // for getCREF to return it.
            context.getSharedPreferences(this.tag, Context.MODE_PRIVATE).edit().putString(PLAYSTORE_TAG, cref.toString()).commit();
        }

        public CREF getCREF() {
            String storedCref = context.getSharedPreferences(this.tag, Context.MODE_PRIVATE).getString(PLAYSTORE_TAG, null);

            if (storedCref == null)
                return null;

            try {
                return CREF.fromString(storedCref);
            } catch (Exception e) {
                LoggerFactory.getLogger(ReferralReceiver.class).error("failed to parse cref", e);
                return null;
            }
        }

        public boolean hasCREF() {
            // Reads and parses the stored value again on every call.
            return getCREF() != null;
        }

        public void clearCREF() {
            context.getSharedPreferences(this.tag, Context.MODE_PRIVATE).edit().remove(PLAYSTORE_TAG).commit();
        }

    }

    /**
     * Static and reassigned by every construction; the listener reads this field when its callback
     * runs.
     */
    public static InstallReferrerClient referrerClient;

    public ReferralReceiver(Context context) {
        referrerClient = InstallReferrerClient.newBuilder(context).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Response codes other than the three handled here fall through and do nothing.
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        // Connection established.
                        try {

                            String referrerUrl = referrerClient.getInstallReferrer().getInstallReferrer();
                            LoggerFactory.getLogger(getClass()).debug("referrerUrl: {}", referrerUrl);
                            // Only referrers that carry utm_term are parsed; all others are logged
                            // and otherwise ignored.
                            if (referrerUrl.contains("utm_term=")) {
                                CREF cref = CREF.fromString(referrerUrl);
                                LoggerFactory.getLogger(getClass()).debug("got broadcast {}", cref);
                                new CREFStore(context, PLAYSTORE_TAG).setCREF(cref);
                            }
                        } catch (Exception e) {
                            LoggerFactory.getLogger(ReferralReceiver.class).error("failed to parse cref", e);
                            // Errors from reporting are swallowed so that nothing escapes before
                            // endConnection below.
                            try {
                                SupportietySilentLogger.logSilently(e, context);
                                Crashlytics.logException(e);
                            } catch (Throwable t) {
                                // ignore
                            }
                        }

                        // Reached after both success and failure inside the OK branch; the other
                        // branches never start a connection that needs ending.
                        referrerClient.endConnection();
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Log.d("referrer:", "receive install broadcast not supported");
                        break;
                    case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Log.d("referrer:", "failed to receive install broadcast");
                        // Connection couldn't be established.
                        break;
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }
}
