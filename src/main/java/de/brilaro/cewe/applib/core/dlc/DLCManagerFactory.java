package de.brilaro.cewe.applib.core.dlc;

import android.content.Context;

import de.brilaro.android.sourcemanager.SM;
import de.brilaro.cewe.applib.core.AbsApplicationCewe;
import de.brilaro.cewe.applib.core.sources.SourceOnlineAssets;
import de.brilaro.cewe.applib.core.ui.UIController;
import de.brilaro.cewe.resources.CWResourcesFactory;
import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.resources.module.CWMResources;
import de.brilaro.ds.onlineassets.CWClient;
import de.brilaro.ds.onlineassets.DataSourceOnlineAssets;

import java.io.File;

import std.datasource.DataSourcePool;

/**
 * Makes the app's manager of downloadable content: it reads from the content server's data
 * source in the app's pool (added to the pool on first use, and to the source manager as
 * {@link SourceOnlineAssets}), looks fonts up in the resource database and keeps what it downloads
 * in the app's cache folder {@value #CACHE_FOLDER}.
 */
public final class DLCManagerFactory {

    /** The id of the content server's data source (the online assets) in the app's pool. */
    public static final String CONTENT_SOURCE_ID = "onlineassets";

    /** The folder of the app's cache that holds the downloaded content. */
    public static final String CACHE_FOLDER = "dlc";

    private DLCManagerFactory() {
    }

    /**
     * @param controller the app's controller, once the resources module is created
     * @return a new manager on the app's resources
     */
    public static DLCManager createDLCManager(UIController<?> controller) {
        final Context context = controller.getContext();
        final CWResourcesFactory factory = controller.getCEWE().getModule(CWMResources.class).getFactory();
        final DataSourcePool pool = ensureContentSource(context);
        return new DLCManager(pool, CONTENT_SOURCE_ID,
                factory.getConnectionPool(), new File(context.getCacheDir(), CACHE_FOLDER));
    }

    /**
     * @return a client that asks the content server for its current files (e.g. the lists of
     * what it offers), through the content server's data source in the app's pool
     */
    public static CWClient createCWClient(Context context) {
        return new CWClient(ensureContentSource(context).getDataSource(CONTENT_SOURCE_ID).get());
    }

    /**
     * Adds the content server's data source to the app's pool, and to the source manager, unless
     * they have it.
     *
     * @return the app's pool
     */
    private static DataSourcePool ensureContentSource(Context context) {
        final DataSourcePool pool = AbsApplicationCewe.getInstance(context).getVFSPool();
        synchronized (pool) {
            if (!pool.getDataSource(CONTENT_SOURCE_ID).isPresent()) {
                pool.add(new DataSourceOnlineAssets(CONTENT_SOURCE_ID, DataSourceOnlineAssets.configuredUrl()));
            }
            if (!SM.get().getSourceBySourceId(SourceOnlineAssets.ID).isPresent()) {
                SM.get().addSource(new SourceOnlineAssets((DataSourceOnlineAssets) pool.getDataSource(CONTENT_SOURCE_ID).get()));
            }
        }
        return pool;
    }
}
