package de.brilaro.cewe.project;

import de.brilaro.core.json.JSONObject;

import std.Function;
import std.datasource.DTOFactory;
import std.datasource.abstractions.dao.ImmutableDataTransfer;

/**
 * The id of a project's counterpart in the cloud, as the project index stores it; projects that
 * were never uploaded or downloaded have none.
 */
public class DTRemoteProjectId extends ImmutableDataTransfer<String> {

    static {
        DTOFactory.getFactory().registerSerializer(new DTOFactory.DTOJSONSerializer<DTRemoteProjectId>() {
            @Override
            public Function<DTRemoteProjectId, String> getFactory() {
                return DTRemoteProjectId::new;
            }

            @Override
            public Class<DTRemoteProjectId> getType() {
                return DTRemoteProjectId.class;
            }

            @Override
            public DTRemoteProjectId read(JSONObject json) {
                String id = json.optString(getFieldName(), null);
                return id == null || id.isEmpty() ? null : new DTRemoteProjectId(id);
            }

            @Override
            public void write(DTRemoteProjectId field, JSONObject json) {
                json.put(getFieldName(), field.getValue());
            }

            @Override
            public String getFieldName() {
                return "remoteProjectId";
            }
        });
    }

    public DTRemoteProjectId(String remoteId) {
        super(remoteId);
    }

    @Override
    public DTRemoteProjectId setValue(String newValue) {
        return new DTRemoteProjectId(newValue);
    }

    /**
     * Loads the class, which registers the JSON serializer.
     */
    public static void init() {
    }
}
