/*
 * Builds every resource provider once, in the constructor, and hands them out through the getters.
 * A single ConnectionPool is opened on the database file and shared by all providers that read
 * tables; the style provider reads from the resource files instead. The providers stay fixed for
 * the object's life. Only the downloadable-content manager changes: it is null until setDlcManager
 * is called and null again after destroy.
 */
package de.brilaro.cewe.resources;

import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.resources.internal.ConnectionPool;
import de.brilaro.cewe.resources.internal.ImplArticleProvider;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressLayoutProvider;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.ConstructionManualsProvider;
import de.brilaro.cewe.resources.provider.translationprovider.TranslationProvider;
import de.brilaro.core.collections.TypedMap;

import java.io.File;

import std.datasource.DataSourcePool;

/**
 * The resources on an installed resource database: creates the providers on the database and
 * the resource files.
 */
public class CWResourcesFactory implements CWResources {

    private final ConnectionPool mConnectionPool;
    private final DataSourcePool mVFSPool;
    private final ImplArticleProvider mArticleProvider;
    private final AddressLayoutProvider mAddressLayoutProvider;
    private final ServiceProvider mServiceProvider;
    private final LayoutProvider mLayoutProvider;
    private final BackgroundProvider mBackgroundProvider;
    private final StyleProvider mStyleProvider;
    private final ConstructionManualsProvider mConstructionManualsProvider;
    /**
     * Takes neither the database nor the files, so it is built at field initialisation, before the
     * constructor body runs.
     */
    private final TranslationProvider mTranslationProvider = new TranslationProvider();
    /**
     * Volatile so that a manager set on one thread is seen by getDlcManager on another without
     * locking.
     */
    private volatile DLCManager mDlcManager;

    /**
     * @param database      the installed resource database
     * @param configuration the app's configuration
     * @param vfsPool       the data sources of the resource files
     */
    public CWResourcesFactory(File database, TypedMap configuration, DataSourcePool vfsPool) {
        // Must come first: each database-backed provider below takes this pool.
        mConnectionPool = new ConnectionPool(database);
        mVFSPool = vfsPool;
        mArticleProvider = new ImplArticleProvider(mConnectionPool, configuration);
        mAddressLayoutProvider = new AddressLayoutProvider(mConnectionPool);
        // Built after the article provider because it reads the key account through it; swapping
        // these lines would pass null.
        mServiceProvider = new ServiceProvider(mConnectionPool, mArticleProvider);
        mLayoutProvider = new LayoutProvider(mConnectionPool);
        mBackgroundProvider = new BackgroundProvider(mConnectionPool);
        // Takes the file data sources, not the pool, because it reads the style catalogue from the
        // resource files.
        mStyleProvider = new StyleProvider(vfsPool);
        mConstructionManualsProvider = new ConstructionManualsProvider(mConnectionPool);
    }

    @Override
    public ArticleProvider getArticleProvider() {
        return mArticleProvider;
    }

    @Override
    public ServiceProvider getServiceProvider() {
        return mServiceProvider;
    }

    @Override
    public LayoutProvider getLayoutProvider() {
        return mLayoutProvider;
    }

    @Override
    public BackgroundProvider getBackgroundProvider() {
        return mBackgroundProvider;
    }

    @Override
    public StyleProvider getStyleProvider() {
        return mStyleProvider;
    }

    @Override
    public ConstructionManualsProvider getConstructionManualsProvider() {
        return mConstructionManualsProvider;
    }

    @Override
    public AddressLayoutProvider getAddressLayoutProvider() {
        return mAddressLayoutProvider;
    }

    public TranslationProvider getTranslationProvider() {
        return mTranslationProvider;
    }

    @Override
    public DLCManager getDlcManager() {
        return mDlcManager;
    }

    @Override
    public void setDlcManager(DLCManager dlcManager) {
        mDlcManager = dlcManager;
    }

    @Override
    public ConnectionPool getConnectionPool() {
        return mConnectionPool;
    }

    @Override
    public DataSourcePool getVFSPool() {
        return mVFSPool;
    }

    @Override
    public DataSourcePool getResources() {
        // Returns the same pool as getVFSPool.
        return mVFSPool;
    }

    /**
     * Drops the downloadable content; the database connections are closed by their users.
     */
    public void destroy() {
        // Leaves the connection pool and the providers in place, so the getters keep working after
        // this call.
        mDlcManager = null;
    }
}
