package de.brilaro.cewe.applib.core.modules;

import de.brilaro.cewe.app.CWModule;
import de.brilaro.cewe.app.CWModuleManager;
import de.brilaro.core.app.ModuleDependency;

import std.datasource.VFS;
import std.datasource.implementations.DataSourceCache;

/**
 * Module of the app's caches: it registers the file cache with the cache observer and clears all
 * registered caches on demand.
 */
public class CWMCache extends CWModule {

    public static final String ID = CWMCache.class.getName();

    private final ServiceCacheObserver mCaches;
    private final Runnable mClearFileCache = () -> DataSourceCache.clear(VFS.getCache());

    public CWMCache(ServiceCacheObserver caches, ModuleDependency... dependencies) {
        super(ID, dependencies);
        mCaches = caches;
    }

    @Override
    protected void cwModuleCreate(CWModuleManager manager) {
        mCaches.register(mClearFileCache);
    }

    @Override
    protected void cwModuleDestroy(CWModuleManager manager) {
        mCaches.unregister(mClearFileCache);
    }

    /**
     * Clears every cache of the app.
     */
    public void clearCache() {
        mCaches.clearAll();
    }
}
