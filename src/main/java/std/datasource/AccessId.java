package std.datasource;

/**
 * A handle through which entries are found by their {@link std.datasource.abstractions.dao.Id},
 * whatever their data source, e.g. a {@link DataSourcePool}.
 */
public interface AccessId extends DSHandle {
}
