package de.brilaro.cewe.applib.core.modules;

import android.content.Context;

import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.core.collections.TypedMap;

import java.io.File;

/**
 * The app's configuration module: the configuration module of the core (same id, so modules that
 * depend on either get this one) with the app's own settings on top.
 */
public class CWMConfiguration extends de.brilaro.cewe.app.modules.CWMConfiguration {

    private final Context mContext;
    private CWCConfigPhotoworld mPhotoworldConfiguration;

    public CWMConfiguration(Context context, File file, ModuleDependency... dependencies) {
        super(file, dependencies);
        mContext = context.getApplicationContext();
    }

    @Override
    protected void cwModuleCreate(CWModuleManager manager) {
        super.cwModuleCreate(manager);
        mPhotoworldConfiguration = new CWCConfigPhotoworld(mContext, getConfiguration());
    }

    /**
     * The app's own settings; null before the module is created.
     */
    public CWCConfigPhotoworld getPhotoworldConfiguration() {
        return mPhotoworldConfiguration;
    }

    /**
     * The app's own settings in the configuration. Changes stay in memory until the module's
     * commit.
     */
    public static class CWCConfigPhotoworld {

        public static final String KEY_DEVELOPMENT_MODE = "photoworld.developmentMode";
        public static final String KEY_DLP_SERVER = "photoworld.dlpServer";
        public static final String KEY_PPM2MCF_EXPORT = "photoworld.ppm2mcfExport";
        public static final String KEY_PAYMENT_TEMPLATE = "photoworld.paymentTemplate";
        public static final String KEY_FORCE_PUSH = "photoworld.forcePush";
        public static final String KEY_CACHE_DIR = "photoworld.cacheDir";
        public static final String KEY_REFINEMENT_FONT_TEST = "photoworld.refinementFontTest";
        public static final String KEY_MAIC_EVENTS = "photoworld.maicEvents";
        public static final String KEY_MOBILE_CASES = "photoworld.mobileCases";
        public static final String KEY_PRICES_HIDDEN = "photoworld.pricesHidden";

        private final Context mContext;
        private final TypedMap mConfig;

        public CWCConfigPhotoworld(Context context, TypedMap config) {
            mContext = context;
            mConfig = config;
        }

        private boolean flag(String key, boolean defaultValue) {
            final TypedMap.Entry entry = mConfig.getEntry(key);
            return entry.isSet() ? entry.getBoolean() : defaultValue;
        }

        /** Whether the developer tools are shown; off unless set. */
        public boolean isDevelopmentMode() {
            return flag(KEY_DEVELOPMENT_MODE, false);
        }

        /** The test server of the design library, null for the live one. */
        public String getDlpServer() {
            return mConfig.getEntry(KEY_DLP_SERVER).getString();
        }

        /** Whether projects may be exported in the MCF format; off unless set. */
        public boolean isPPM2MCFExportEnabled() {
            return flag(KEY_PPM2MCF_EXPORT, false);
        }

        /** The payment page template to use, null for the service's default. */
        public String getPaymentTemplate() {
            return mConfig.getEntry(KEY_PAYMENT_TEMPLATE).getString();
        }

        /** Whether push notifications are on whatever the trading partner says; off unless set. */
        public boolean getForcePush() {
            return flag(KEY_FORCE_PUSH, false);
        }

        /** The configured cache folder, else the app's cache folder. */
        public File getCacheDir() {
            final String path = mConfig.getEntry(KEY_CACHE_DIR).getString();
            return path != null ? new File(path) : mContext.getCacheDir();
        }

        /** Whether the refinement font test is on; off unless set. */
        public boolean isRefinementFontTestEnabled() {
            return flag(KEY_REFINEMENT_FONT_TEST, false);
        }

        /** Whether photo events are found on the device; off unless set. */
        public boolean isMAICEventsEnabled() {
            return flag(KEY_MAIC_EVENTS, false);
        }

        public void setMAICEventsEnabled(boolean enabled) {
            mConfig.getEntry(KEY_MAIC_EVENTS).setBoolean(enabled);
        }

        /** Whether phone cases are offered; on unless switched off. */
        public boolean isMobileCasesEnabled() {
            return flag(KEY_MOBILE_CASES, true);
        }

        /** Whether prices are left out of the screens; off unless set. */
        public boolean arePricesHidden() {
            return flag(KEY_PRICES_HIDDEN, false);
        }
    }
}
