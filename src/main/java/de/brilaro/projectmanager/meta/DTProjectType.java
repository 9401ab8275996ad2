/*
 * Carries a project's type id as a string field of data transfer objects, serialized by the shared
 * DTOFactory under the JSON key "projectType". The serializer is registered when the class loads,
 * which a call to init forces.
 */
package de.brilaro.projectmanager.meta;

import de.brilaro.core.json.JSONObject;

import std.Function;
import std.datasource.DTOFactory;
import std.datasource.abstractions.dao.FieldString;

/**
 * The id of the kind of product a project makes (photo book, calendar...).
 */
public class DTProjectType implements FieldString {
    static {
        DTOFactory.getFactory().registerSerializer(new DTOFactory.DTOJSONSerializer<DTProjectType>() {
            @Override
            public Function<DTProjectType, String> getFactory() {
                return DTProjectType::new;
            }

            @Override
            public Class<DTProjectType> getType() {
                return DTProjectType.class;
            }

            @Override
            public DTProjectType read(JSONObject json) {
                // Any text is accepted as it is; only a missing key gives null.
                return json.has(getFieldName()) ? new DTProjectType(json.getString(getFieldName())) : null;
            }

            @Override
            public void write(DTProjectType field, JSONObject json) {
                json.put(getFieldName(), field.getValue());
            }

            @Override
            public String getFieldName() {
                return "projectType";
            }
        });
    }

    /**
     * Set once in the constructor; there is no setter, so an instance never changes.
     */
    private final String mValue;

    public DTProjectType(String value) {
        mValue = value;
    }

    @Override
    public String getValue() {
        return mValue;
    }

    /**
     * Loading the class registers its JSON serializer.
     */
    public static void init() {
    }
}
