package std.datasource;

/**
 * Anything the {@link DS} operations accept as a way to the data: a {@link DataSource}, a
 * {@link DataSourceTransaction}, a {@link DataSourcePool} or a delegate of one of them.
 */
public interface DSHandle {
}
