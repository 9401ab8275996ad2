package std.datasource;

/**
 * An object standing for a {@link DataSourceTransaction}; the {@link DS} operations use the
 * transaction.
 */
public interface DelegateDataSourceTransaction extends DSHandle {
    DataSourceTransaction getDataSourceTransaction();
}
