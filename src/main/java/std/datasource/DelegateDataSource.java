package std.datasource;

/**
 * An object standing for a {@link DataSource}; the {@link DS} operations use the data source.
 */
public interface DelegateDataSource extends DSHandle {
    DataSource getDataSource();
}
