package de.brilaro.cewe.resources;

import de.brilaro.cewe.resources.dlp.DLCManager;
import de.brilaro.cewe.resources.internal.ConnectionPool;
import de.brilaro.cewe.resources.provider.addresslayoutprovider.AddressLayoutProvider;
import de.brilaro.cewe.resources.provider.constructionmanualsprovider.ConstructionManualsProvider;

import std.datasource.DataSourcePool;

/**
 * The product resources of the app: the catalogue with its prices, the construction manuals of
 * the products, layouts, backgrounds, design styles, address layouts, the key account, the
 * downloadable content and the resource files.
 */
public interface CWResources {

    ArticleProvider getArticleProvider();

    ServiceProvider getServiceProvider();

    LayoutProvider getLayoutProvider();

    BackgroundProvider getBackgroundProvider();

    StyleProvider getStyleProvider();

    ConstructionManualsProvider getConstructionManualsProvider();

    AddressLayoutProvider getAddressLayoutProvider();

    /**
     * @return the downloadable content, null until the app has set it
     */
    DLCManager getDlcManager();

    void setDlcManager(DLCManager dlcManager);

    /**
     * @return the connections to the resource database
     */
    ConnectionPool getConnectionPool();

    /**
     * @return the data sources that hold the resource files (data source "cw")
     */
    DataSourcePool getVFSPool();

    /**
     * Same as {@link #getVFSPool()}.
     */
    DataSourcePool getResources();
}
