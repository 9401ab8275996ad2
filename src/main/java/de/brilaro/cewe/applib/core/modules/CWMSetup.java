package de.brilaro.cewe.applib.core.modules;

import android.content.Context;

import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.xtci.CWCXTCIService;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.core.collections.TypedMap;

import java.util.Locale;

/**
 * Module of the app's setup: the trading partner's locale, whether the setup was completed, and
 * the device language the setup was made in (a new device language invalidates the caches).
 */
public class CWMSetup extends CWModule {

    public static final String ID = CWMSetup.class.getName();

    private final Context mContext;
    private final int mShippingGroup;
    private CWCSetup mConfiguration;

    /**
     * @param shippingGroup the shipping group whose trading partners the setup offers
     */
    public CWMSetup(Context context, int shippingGroup, ModuleDependency... dependencies) {
        super(ID, ModuleDependency.mergeVar(dependencies,
                new ModuleDependency(de.brilaro.cewe.app.modules.CWMConfiguration.ID)));
        mContext = context.getApplicationContext();
        mShippingGroup = shippingGroup;
    }

    @Override
    protected void cwModuleCreate(CWModuleManager manager) {
        final TypedMap config = manager.getModule(de.brilaro.cewe.app.modules.CWMConfiguration.class).getConfiguration();
        mConfiguration = new CWCSetup(config);
        if (mConfiguration.getDeviceLanguage() == null) {
            mConfiguration.setDeviceLanguage(mContext.getResources().getConfiguration().getLocales().get(0).getLanguage());
        }
    }

    @Override
    protected void cwModuleDestroy(CWModuleManager manager) {
        mConfiguration = null;
    }

    /** @return the shipping group whose trading partners the setup offers */
    public int getShippingGroup() {
        return mShippingGroup;
    }

    /** @return the setup settings; null before the module is created */
    public CWCSetup getConfiguration() {
        return mConfiguration;
    }

    /**
     * The setup settings in the app's configuration; changes are kept by the configuration
     * module's commit.
     */
    public static class CWCSetup {
        public static final String KEY_COMPLETE = "setup.complete";
        public static final String KEY_DEVICE_LANGUAGE = "setup.deviceLanguage";

        private final TypedMap mConfig;

        public CWCSetup(TypedMap config) {
            mConfig = config;
        }

        /**
         * @return the language and country of the chosen trading partner; what is not chosen yet
         *         comes from the device
         */
        public Locale getLocale() {
            final Locale device = Locale.getDefault();
            final String language = mConfig.getEntry(CWCXTCIService.KEY_LANGUAGE).getString();
            final String country = mConfig.getEntry(CWCXTCIService.KEY_COUNTRY).getString();
            return new Locale(language != null ? language : device.getLanguage(), country != null ? country : device.getCountry());
        }

        /** @return the device's language when the setup was made, null before */
        public String getDeviceLanguage() {
            return mConfig.getEntry(KEY_DEVICE_LANGUAGE).getString();
        }

        public void setDeviceLanguage(String language) {
            mConfig.getEntry(KEY_DEVICE_LANGUAGE).setString(language);
        }

        /** @return whether the user completed the setup (chose a trading partner) */
        public boolean isSetupComplete() {
            return Boolean.TRUE.equals(mConfig.getEntry(KEY_COMPLETE).getBoolean());
        }

        public void setSetupComplete(boolean complete) {
            mConfig.getEntry(KEY_COMPLETE).setBoolean(complete);
        }
    }
}
