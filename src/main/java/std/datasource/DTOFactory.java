package std.datasource;

import java.util.LinkedHashMap;
import java.util.Map;

import java.io.File;

import de.brilaro.core.json.JSONObject;

import std.Function;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTHashMD5;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTLocalFile;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTParentPath;
import std.datasource.abstractions.dao.DTPath;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.DTTakenAt;
import std.datasource.abstractions.dao.Field;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * Turns {@link DTO}s into JSON and back. Each field type that is to be stored registers a
 * {@link DTOJSONSerializer} (usually in a static block of its class).
 */
public final class DTOFactory {

    /**
     * Reads and writes one field type under one key of a JSON object.
     */
    public interface DTOJSONSerializer<T extends Field<?>> {
        /**
         * @return the function making the field from its value
         */
        Function<T, ?> getFactory();

        /**
         * @return precisely the class the field is stored under
         */
        Class<T> getType();

        /**
         * @return the field read from its key of the JSON object, or null if it is not there
         */
        T read(JSONObject json);

        /**
         * Writes the field under its key into the JSON object.
         */
        void write(T field, JSONObject json);

        /**
         * @return the key of the field in the JSON object
         */
        String getFieldName();
    }

    private static final DTOFactory INSTANCE = new DTOFactory();

    private final Map<Class<?>, DTOJSONSerializer<?>> mSerializers = new LinkedHashMap<>();

    private DTOFactory() {
        // the basic fields
        registerBasic(DTId.class, "id", Id::toJson, s -> Id.parse(s).asNullable(), DTId::new);
        registerBasic(DTParentId.class, "parentId", Id::toJson, s -> Id.parse(s).asNullable(), DTParentId::new);
        registerBasic(DTPath.class, "path", Path::toString, s -> Path.parse(s).asNullable(), DTPath::new);
        registerBasic(DTParentPath.class, "parentPath", Path::toString, s -> Path.parse(s).asNullable(), DTParentPath::new);
        registerBasic(DTDisplayName.class, "displayName", v -> v, s -> s, DTDisplayName::new);
        registerBasic(DTRevision.class, "revision", v -> v, s -> s, DTRevision::new);
        registerBasic(DTHashMD5.class, "md5", v -> v, s -> s, DTHashMD5::new);
        registerBasic(DTLastMod.class, "lastMod", String::valueOf, Long::valueOf, DTLastMod::new);
        registerBasic(DTBlobSize.class, "size", String::valueOf, Long::valueOf, DTBlobSize::new);
        registerBasic(DTTakenAt.class, "takenAt", String::valueOf, Long::valueOf, DTTakenAt::new);
        registerBasic(DTEntryType.class, "entryType", Enum::name, DTEntryType.EntryType::valueOf, DTEntryType::new);
        registerBasic(DTMimeType.class, "mimeType", Enum::name, DTMimeType.MimeType::valueOf, DTMimeType::new);
        registerBasic(DTLocalFile.class, "localFile", File::getPath, File::new, DTLocalFile::new);
    }

    /**
     * Registers a field whose value is stored as text.
     */
    private <V, T extends Field<V>> void registerBasic(Class<T> type, String name,
                                                       java.util.function.Function<V, String> toText,
                                                       java.util.function.Function<String, V> fromText,
                                                       java.util.function.Function<V, T> make) {
        registerSerializer(new DTOJSONSerializer<T>() {
            @Override
            public Function<T, ?> getFactory() {
                return (V v) -> make.apply(v);
            }

            @Override
            public Class<T> getType() {
                return type;
            }

            @Override
            public T read(JSONObject json) {
                if (!json.has(name)) {
                    return null;
                }
                final V v = fromText.apply(json.getString(name));
                return v == null ? null : make.apply(v);
            }

            @Override
            public void write(T field, JSONObject json) {
                json.put(name, toText.apply(field.getValue()));
            }

            @Override
            public String getFieldName() {
                return name;
            }
        });
    }

    public static DTOFactory getFactory() {
        return INSTANCE;
    }

    /**
     * Registers the serializer for its type, replacing one registered before.
     */
    public synchronized void registerSerializer(DTOJSONSerializer<?> serializer) {
        mSerializers.put(serializer.getType(), serializer);
    }

    /**
     * @return the JSON form of the fields of the DTO that have a serializer; others are left out
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized JSONObject toJson(DTO dto) {
        final JSONObject json = new JSONObject();
        for (Map.Entry<Class<?>, Field<?>> e : dto.fields().entrySet()) {
            final DTOJSONSerializer s = mSerializers.get(e.getKey());
            if (s != null) {
                s.write(e.getValue(), json);
            }
        }
        return json;
    }

    /**
     * @return the DTO of the data source with every registered field found in the JSON object
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public synchronized DTO fromJson(String dataSourceId, JSONObject json) {
        final DTOBuilder b = DTOBuilder.define(dataSourceId);
        for (DTOJSONSerializer s : mSerializers.values()) {
            final Field f = s.read(json);
            if (f != null) {
                b.put(s.getType(), f);
            }
        }
        return b.create();
    }
}
