package de.brilaro.cewe.app;

import de.brilaro.cewe.xtci.CWCXTCIService;
import de.brilaro.cewe.xtci.XTCIClientData;
import de.brilaro.core.collections.TypedMap;

import java.io.File;

/**
 * The core settings in the app's configuration: where the app caches its files, and the order
 * service's client settings.
 */
public class CWCCore {

    public static final String KEY_CACHE_DIRECTORY = "core.cacheDirectory";

    private final TypedMap mConfig;

    public CWCCore(TypedMap config) {
        mConfig = config;
    }

    public TypedMap getTypedMap() {
        return mConfig;
    }

    /**
     * The configured cache folder, else the "cw-cache" folder in the system's temporary folder
     * (the app's cache folder on Android); it is made if missing.
     */
    public File getCacheDirectory() {
        final String path = mConfig.getEntry(KEY_CACHE_DIRECTORY).getString();
        final File dir = path != null ? new File(path) : new File(System.getProperty("java.io.tmpdir"), "cw-cache");
        if (!dir.isDirectory() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IllegalStateException("cannot make the cache folder " + dir);
        }
        return dir;
    }

    /**
     * The order service's client settings: trading partner, locale, client name and version.
     */
    public XTCIClientData getXTCIClientData() {
        return new CWCXTCIService(mConfig).getXTCIClientData();
    }
}
