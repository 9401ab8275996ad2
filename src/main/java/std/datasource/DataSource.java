package std.datasource;

import std.Function;
import std.Result;
import std.datasource.cts.Capabilities;

/**
 * A source of entries (files, photos, records), each with an {@link std.datasource.abstractions.dao.Id}
 * and described by a {@link DTO}. All access happens inside a transaction, see
 * {@link #execute(IsolationLevel, Function)}.
 */
public interface DataSource extends DSHandle {

    /**
     * How far a transaction is shielded from concurrent changes.
     */
    enum IsolationLevel {
        /**
         * No isolation: every operation sees the latest state.
         */
        None,
        /**
         * What the source does by default.
         */
        Default,
        /**
         * Transactions behave as if run one after the other.
         */
        Serializable,
        /**
         * The strongest isolation the source offers.
         */
        Best
    }

    /**
     * @return the id of the source, the data source id of the ids of its entries
     */
    String getId();

    /**
     * Runs the callback in a transaction of the given isolation.
     *
     * @return the result of the callback, or an error if the source cannot open the transaction
     */
    <T> Result<T, DSErr> execute(IsolationLevel isolationLevel, Function<Result<T, DSErr>, DataSourceTransaction> callback);

    /**
     * @return what the source offers; a source that declares nothing guarantees nothing
     */
    default Capabilities getCapabilities() {
        return Capabilities.CapabilitiesBuilder.declare().create();
    }
}
