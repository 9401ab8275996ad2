package de.brilaro.ds.onlineassets;

/**
 * Declarations of the transactions of the online assets data source (designs and their previews
 * from the content server).
 */
public final class DataSourceOnlineAssetsTransaction {

    /**
     * The shape of the previews of a product's designs.
     */
    public enum PreviewOrientation {
        PORTRAIT, LANDSCAPE, SQUARE
    }

    private DataSourceOnlineAssetsTransaction() {
    }
}
