package std.datasource;

import java.util.LinkedHashMap;
import java.util.Map;

import std.datasource.abstractions.dao.Field;

/**
 * Collects the fields of a {@link DTO}.
 */
public final class DTOBuilder {

    private final String mDataSourceId;
    private final Map<Class<?>, Field<?>> mFields = new LinkedHashMap<>();

    private DTOBuilder(String dataSourceId) {
        mDataSourceId = dataSourceId;
    }

    public static DTOBuilder define(String dataSourceId) {
        return new DTOBuilder(dataSourceId);
    }

    /**
     * @return a builder holding the fields of the given DTO, to change or add some
     */
    public static DTOBuilder define(DTO dto) {
        final DTOBuilder b = new DTOBuilder(dto.getDataSourceId());
        b.mFields.putAll(dto.fields());
        return b;
    }

    /**
     * Puts the field under the class, replacing a field put before.
     */
    public <F extends Field<?>> DTOBuilder put(Class<F> type, F field) {
        if (field == null) {
            throw new IllegalArgumentException("contract violation - field must not be null: " + type);
        }
        mFields.put(type, field);
        return this;
    }

    public DTOBuilder remove(Class<?> type) {
        mFields.remove(type);
        return this;
    }

    public DTO create() {
        return new DTO(mDataSourceId, mFields);
    }
}
