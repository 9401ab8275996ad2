package std.datasource;

/**
 * An object standing for a {@link DataSourcePool}; the {@link DS} operations use the pool.
 */
public interface DelegateDataSourcePool extends DSHandle {
    DataSourcePool getDataSourcePool();
}
