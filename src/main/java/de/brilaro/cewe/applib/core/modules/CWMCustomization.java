package de.brilaro.cewe.applib.core.modules;

import android.content.Context;

import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.cewe.xtci.CREF;
import de.brilaro.cewe.xtci.EntityNotFoundException;
import de.brilaro.core.app.ModuleDependency;
import de.brilaro.core.collections.TypedMap;

/**
 * Module of the app's customization for a trading partner's brand: which brand the app runs for,
 * whether it is bound to one trading partner, and how its screens behave. The values come from the
 * app's configuration ({@link CWCCustomization}).
 */
public class CWMCustomization extends CWModule {

    public static final String ID = CWMCustomization.class.getName();

    public static final String CUSTOMIZATION_DM = "dm";
    public static final String CUSTOMIZATION_PIXUM = "pixum";
    public static final String CUSTOMIZATION_KRUIDVAT = "kruidvat";

    private CWCCustomization mConfiguration;

    public CWMCustomization(Context context, ModuleDependency... dependencies) {
        super(ID, ModuleDependency.mergeVar(dependencies,
                new ModuleDependency(de.brilaro.cewe.app.modules.CWMConfiguration.ID)));
    }

    @Override
    protected void cwModuleCreate(CWModuleManager manager) {
        mConfiguration = new CWCCustomization(
                manager.getModule(de.brilaro.cewe.app.modules.CWMConfiguration.class).getConfiguration());
    }

    @Override
    protected void cwModuleDestroy(CWModuleManager manager) {
        mConfiguration = null;
    }

    /** @return the customization settings; null before the module is created */
    public CWCCustomization getConfiguration() {
        return mConfiguration;
    }

    public boolean isCustDm() {
        return CUSTOMIZATION_DM.equals(mConfiguration.getCustomizationId());
    }

    public boolean isCustPixum() {
        return CUSTOMIZATION_PIXUM.equals(mConfiguration.getCustomizationId());
    }

    public boolean isCustKruidvat() {
        return CUSTOMIZATION_KRUIDVAT.equals(mConfiguration.getCustomizationId());
    }

    /**
     * @return whether the customer reference may be used: it must name a trading partner, and an
     *         app bound to one trading partner takes only references to that one
     */
    public boolean checkCREF(CWModuleManager manager, CREF cref) {
        if (cref == null || cref.getKeyaccount() == null) {
            return false;
        }
        final Integer bound = mConfiguration.getKeyaccount();
        return bound == null || bound.equals(cref.getKeyaccount());
    }

    /**
     * @return the trading partner the app is bound to, if the installed resources are already
     *         those of that partner (then there is nothing to choose in the setup); else null
     * @throws EntityNotFoundException when the resources name no trading partner
     */
    public Integer hasAlreadyEverythingForSetup(de.brilaro.cewe.resources.module.CWMResources resources)
            throws EntityNotFoundException {
        final Integer bound = mConfiguration.getKeyaccount();
        if (bound == null) {
            return null;
        }
        return bound == resources.getFactory().getArticleProvider().getKeyaccount() ? bound : null;
    }

    /**
     * The customization settings in the app's configuration; unset values take the defaults of the
     * plain app: no brand, no bound trading partner, the orientation kept as it is, order previews
     * shown.
     */
    public static class CWCCustomization {
        public static final String KEY_ID = "customization.id";
        public static final String KEY_KEYACCOUNT = "customization.keyaccount";
        public static final String KEY_SCREEN_ROTATABLE = "customization.screenRotatable";
        public static final String KEY_FIXED_HORIZONTAL = "customization.fixedHorizontal";
        public static final String KEY_FIXED_VERTICAL = "customization.fixedVertical";
        public static final String KEY_LOCKED_ORIENTATION = "customization.lockedOrientation";
        public static final String KEY_FULFILLMENT_PREVIEW = "customization.fulfillmentPreview";

        private final TypedMap mConfig;

        public CWCCustomization(TypedMap config) {
            mConfig = config;
        }

        private boolean flag(String key, boolean defaultValue) {
            final TypedMap.Entry entry = mConfig.getEntry(key);
            return entry.isSet() ? entry.getBoolean() : defaultValue;
        }

        /** @return the brand the app runs for, null for the plain app */
        public String getCustomizationId() {
            return mConfig.getEntry(KEY_ID).getString();
        }

        /** @return the trading partner the app is bound to, null if the user chooses one */
        public Integer getKeyaccount() {
            return mConfig.getEntry(KEY_KEYACCOUNT).getInt();
        }

        /** @return whether the screens turn with the device */
        public boolean isScreenRotatable() {
            return flag(KEY_SCREEN_ROTATABLE, false);
        }

        /** @return whether the screens always stand in landscape */
        public boolean isFixedHorizontal() {
            return flag(KEY_FIXED_HORIZONTAL, false);
        }

        /** @return whether the screens always stand in portrait */
        public boolean isFixedVertical() {
            return flag(KEY_FIXED_VERTICAL, false);
        }

        /** @return whether the screens keep the orientation they started in */
        public boolean isLockedOrientation() {
            return flag(KEY_LOCKED_ORIENTATION, true);
        }

        /** @return whether the order screen shows previews of the projects being ordered */
        public boolean isFulFillmentPreviewEnabled() {
            return flag(KEY_FULFILLMENT_PREVIEW, true);
        }
    }
}
