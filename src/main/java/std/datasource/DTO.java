package std.datasource;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import std.Result;
import std.datasource.abstractions.dao.Field;

/**
 * The description of an entry of a data source: an immutable set of fields (projections such as
 * DTId, DTPath, DTLastMod), each stored under its class. Built by a {@link DTOBuilder}.
 */
public final class DTO {

    private final String mDataSourceId;
    private final Map<Class<?>, Field<?>> mFields;

    DTO(String dataSourceId, Map<Class<?>, Field<?>> fields) {
        mDataSourceId = dataSourceId;
        mFields = Collections.unmodifiableMap(new LinkedHashMap<>(fields));
    }

    /**
     * @return a builder for a DTO of the given data source
     */
    public static DTOBuilder define(String dataSourceId) {
        return DTOBuilder.define(dataSourceId);
    }

    public String getDataSourceId() {
        return mDataSourceId;
    }

    /**
     * @return the field stored under the class, or a NoData error
     */
    public <F> Result<F, DSErr> getAbstraction(Class<F> type) {
        final Field<?> f = mFields.get(type);
        if (f == null) {
            return Result.err(new DSErr(DSErr.DSErrType.NoData, "no " + type.getSimpleName() + " in " + this));
        }
        return Result.ok(type.cast(f));
    }

    /**
     * @return the value of the field stored under the class, or a NoData error
     */
    public <V, F extends Field<V>> Result<V, DSErr> get(Class<F> type) {
        return getAbstraction(type).map(Field::getValue);
    }

    /**
     * @return the value of the field stored under the class, or the alternative
     */
    public <V, F extends Field<V>> V get(Class<F> type, V alternative) {
        final Field<?> f = mFields.get(type);
        return f == null ? alternative : type.cast(f).getValue();
    }

    public boolean has(Class<?> type) {
        return mFields.containsKey(type);
    }

    /**
     * @return the classes of the fields, in the order they were put
     */
    public Set<Class<?>> getFieldTypes() {
        return mFields.keySet();
    }

    Map<Class<?>, Field<?>> fields() {
        return mFields;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DTO && mDataSourceId.equals(((DTO) o).mDataSourceId) && mFields.equals(((DTO) o).mFields);
    }

    @Override
    public int hashCode() {
        return 31 * mDataSourceId.hashCode() + mFields.hashCode();
    }

    @Override
    public String toString() {
        return "DTO(" + mDataSourceId + " " + mFields.values() + ")";
    }
}
