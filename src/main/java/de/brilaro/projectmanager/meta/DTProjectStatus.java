/*
 * Carries a project's list status, Normal or Hidden, as an immutable field of data transfer
 * objects. It registers with the shared DTOFactory a JSON serializer that stores the value under
 * "projectStatus" as the constant name. The static block runs when the class loads, which a call
 * to init triggers.
 */
package de.brilaro.projectmanager.meta;

import de.brilaro.core.json.JSONObject;

import std.Function;
import std.datasource.DTOFactory;
import std.datasource.abstractions.dao.ImmutableDataTransfer;

/**
 * Whether a project is shown in the project list (Normal) or kept out of it (Hidden, e.g. while an
 * assistant still creates it).
 */
public class DTProjectStatus extends ImmutableDataTransfer<DTProjectStatus.ProjectStatus> {

    public enum ProjectStatus {
        Normal, Hidden
    }

    static {
        DTOFactory.getFactory().registerSerializer(new DTOFactory.DTOJSONSerializer<DTProjectStatus>() {
            @Override
            public Function<DTProjectStatus, ProjectStatus> getFactory() {
                return DTProjectStatus::new;
            }

            @Override
            public Class<DTProjectStatus> getType() {
                return DTProjectStatus.class;
            }

            @Override
            public DTProjectStatus read(JSONObject json) {
                // Absence or an unknown name such as "hidden" gives null instead of throwing, so
                // reading an entry survives an unexpected value.
                if (!json.has(getFieldName())) {
                    return null;
                }
                try {
                    return new DTProjectStatus(ProjectStatus.valueOf(json.getString(getFieldName())));
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }

            @Override
            public void write(DTProjectStatus field, JSONObject json) {
                // Writes name(), the exact form valueOf in read accepts.
                json.put(getFieldName(), field.getValue().name());
            }

            @Override
            public String getFieldName() {
                return "projectStatus";
            }
        });
    }

    public DTProjectStatus(ProjectStatus value) {
        super(value);
    }

    @Override
    public DTProjectStatus setValue(ProjectStatus newValue) {
        // Returns a copy with the new value, so an instance never changes.
        return new DTProjectStatus(newValue);
    }

    /**
     * Loading the class registers its JSON serializer.
     */
    public static void init() {
    }
}
