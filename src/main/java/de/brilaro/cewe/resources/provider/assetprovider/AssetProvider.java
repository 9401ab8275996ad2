package de.brilaro.cewe.resources.provider.assetprovider;

import std.datasource.DataSource;

/**
 * Holds the app's asset files and offers them as a data source.
 */
public interface AssetProvider {

    /**
     * @return the data source of the assets
     */
    DataSource getRoot();
}
