/*
 * Carries a project's health, OK or DAMAGED, as an immutable field of data transfer objects. It
 * registers with the shared DTOFactory a JSON serializer that stores the value under
 * "projectHealth" as the constant name. The registration runs in the static block when the class
 * loads, and calling init forces that load.
 */
package de.brilaro.projectmanager.meta;

import de.brilaro.core.json.JSONObject;

import std.Function;
import std.datasource.DTOFactory;
import std.datasource.abstractions.dao.ImmutableDataTransfer;

/**
 * Whether a project's data could be opened and read (OK) or is damaged.
 */
public class DTProjectHealthStatus extends ImmutableDataTransfer<DTProjectHealthStatus.ProjectHealthStatus> {

    public enum ProjectHealthStatus {
        OK, DAMAGED
    }

    static {
        DTOFactory.getFactory().registerSerializer(new DTOFactory.DTOJSONSerializer<DTProjectHealthStatus>() {
            @Override
            public Function<DTProjectHealthStatus, ProjectHealthStatus> getFactory() {
                return DTProjectHealthStatus::new;
            }

            @Override
            public Class<DTProjectHealthStatus> getType() {
                return DTProjectHealthStatus.class;
            }

            @Override
            public DTProjectHealthStatus read(JSONObject json) {
                // A missing key or a name that is not a constant, e.g. "ok", reads as null instead
                // of throwing, so a bad entry loses only this field.
                if (!json.has(getFieldName())) {
                    return null;
                }
                try {
                    return new DTProjectHealthStatus(ProjectHealthStatus.valueOf(json.getString(getFieldName())));
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }

            @Override
            public void write(DTProjectHealthStatus field, JSONObject json) {
                // Writes name(), the form valueOf in read accepts back.
                json.put(getFieldName(), field.getValue().name());
            }

            @Override
            public String getFieldName() {
                return "projectHealth";
            }
        });
    }

    public DTProjectHealthStatus(ProjectHealthStatus value) {
        super(value);
    }

    @Override
    public DTProjectHealthStatus setValue(ProjectHealthStatus newValue) {
        // Returns a new object with the value and leaves this one unchanged.
        return new DTProjectHealthStatus(newValue);
    }

    /**
     * Loading the class registers its JSON serializer.
     */
    public static void init() {
    }
}
