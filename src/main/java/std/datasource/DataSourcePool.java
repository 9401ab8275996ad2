package std.datasource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import std.Optional;
import std.Result;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSQuery;

/**
 * A set of data sources, found by their ids; an {@link Id} finds the source named by its data
 * source id. A pool may be merged from other pools, whose sources it then shows as they are at
 * the time of each lookup; its own sources come first. It may have a cache, a data source that
 * keeps copies of remote content.
 */
public final class DataSourcePool implements AccessId {

    private final Map<String, DataSource> mSources = new LinkedHashMap<>();
    private final List<DataSourcePool> mMerged = new ArrayList<>();
    /**
     * The cache of this pool, or null; a field so that Kotlin code can assign it as a property
     * (getCache, which Java code uses, gives an Optional and also looks into merged pools).
     */
    public volatile DataSource cache;

    private DataSourcePool() {
    }

    /**
     * @return a pool holding the given sources
     */
    public static DataSourcePool create(DataSource... dataSources) {
        final DataSourcePool pool = new DataSourcePool();
        for (DataSource ds : dataSources) {
            pool.add(ds);
        }
        return pool;
    }

    /**
     * @return a new pool showing the sources and the cache of the given one; sources added to it
     * do not change the given one
     */
    public static DataSourcePool create(DataSourcePool pool) {
        return merge(pool);
    }

    /**
     * @return a new pool showing the sources of all given pools, the first pool that has a source
     * of an id wins; its cache is the first cache of them
     */
    public static DataSourcePool merge(DataSourcePool... pools) {
        final DataSourcePool pool = new DataSourcePool();
        for (DataSourcePool p : pools) {
            if (p != null) {
                pool.mMerged.add(p);
            }
        }
        return pool;
    }

    /**
     * Adds the source, replacing one with the same id.
     */
    public synchronized DataSourcePool add(DataSource dataSource) {
        mSources.put(dataSource.getId(), dataSource);
        return this;
    }

    /**
     * Adds every source that the given pool shows now, replacing ones with the same id.
     */
    public DataSourcePool addAll(DataSourcePool pool) {
        for (DataSource ds : pool.getDataSources()) {
            add(ds);
        }
        return this;
    }

    public synchronized void remove(String dataSourceId) {
        mSources.remove(dataSourceId);
    }

    public Optional<DataSource> getDataSource(String dataSourceId) {
        synchronized (this) {
            final DataSource ds = mSources.get(dataSourceId);
            if (ds != null) {
                return Optional.some(ds);
            }
        }
        for (DataSourcePool p : mergedPools()) {
            final Optional<DataSource> ds = p.getDataSource(dataSourceId);
            if (ds.isPresent()) {
                return ds;
            }
        }
        return Optional.none();
    }

    /**
     * @return the source named by the data source id of the id
     */
    public Optional<DataSource> getDataSource(Id id) {
        return getDataSource(id.getDataSourceId());
    }

    /**
     * @return every source of the pool, own ones first
     */
    public List<DataSource> getDataSources() {
        final Map<String, DataSource> all = new LinkedHashMap<>();
        synchronized (this) {
            all.putAll(mSources);
        }
        for (DataSourcePool p : mergedPools()) {
            for (DataSource ds : p.getDataSources()) {
                all.putIfAbsent(ds.getId(), ds);
            }
        }
        return new ArrayList<>(all.values());
    }

    public void setCache(DataSource cache) {
        this.cache = cache;
    }

    public Optional<DataSource> getCache() {
        final DataSource own = cache;
        if (own != null) {
            return Optional.some(own);
        }
        for (DataSourcePool p : mergedPools()) {
            final Optional<DataSource> c = p.getCache();
            if (c.isPresent()) {
                return c;
            }
        }
        return Optional.none();
    }

    private synchronized List<DataSourcePool> mergedPools() {
        return new ArrayList<>(mMerged);
    }

    /**
     * Runs the query in the source of the id and reads all its entries.
     */
    public Result<List<DTO>, DSErr> query(Id id, DSQuery.Query query) {
        final Optional<DataSource> ds = getDataSource(id);
        if (!ds.isPresent()) {
            return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "the data source is unknown: '" + id.getDataSourceId() + "'"));
        }
        return DS.list(ds.get(), query);
    }

    @Override
    public String toString() {
        return "DataSourcePool" + getDataSources();
    }
}
