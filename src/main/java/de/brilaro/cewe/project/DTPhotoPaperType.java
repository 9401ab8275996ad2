/*
 * Wraps the paper of a photo print project in an immutable value and registers a JSON serializer
 * for it in the static block. The serializer stores the value under one key as the enum constant's
 * name and turns it back into the constant on read. Registration happens only when the class
 * loads, which calling init forces.
 */
package de.brilaro.cewe.project;

import de.brilaro.core.json.JSONObject;

import std.Function;
import std.datasource.DTOFactory;
import std.datasource.abstractions.dao.ImmutableDataTransfer;

/**
 * The paper a photo print project is printed on, as the project index stores it.
 */
public class DTPhotoPaperType extends ImmutableDataTransfer<DTPhotoPaperType.PhotoPaperType> {

    public enum PhotoPaperType {
        /**
         * The write method stores these names and the read method parses them with valueOf, so
         * renaming a constant makes values already stored under the old name read as null.
         */
        GLOSSY, MATT
    }

    static {
        DTOFactory.getFactory().registerSerializer(new DTOFactory.DTOJSONSerializer<DTPhotoPaperType>() {
            @Override
            public Function<DTPhotoPaperType, PhotoPaperType> getFactory() {
                return DTPhotoPaperType::new;
            }

            @Override
            public Class<DTPhotoPaperType> getType() {
                return DTPhotoPaperType.class;
            }

            /**
             * Returns null when the key is absent or names no paper type.
             */
            @Override
            public DTPhotoPaperType read(JSONObject json) {
                if (!json.has(getFieldName())) {
                    return null;
                }
                try {
                    // valueOf matches the name exactly, case included, so "glossy" throws and
                    // yields null.
                    return new DTPhotoPaperType(PhotoPaperType.valueOf(json.getString(getFieldName())));
                } catch (IllegalArgumentException e) {
                    return null;
                }
            }

            @Override
            public void write(DTPhotoPaperType field, JSONObject json) {
                json.put(getFieldName(), field.getValue().name());
            }

            @Override
            public String getFieldName() {
                return "photoPaperType";
            }
        });
    }

    public DTPhotoPaperType(PhotoPaperType type) {
        super(type);
    }

    @Override
    public DTPhotoPaperType setValue(PhotoPaperType newValue) {
        // Returns a new wrapper instead of changing this one, so the value stays immutable.
        return new DTPhotoPaperType(newValue);
    }

    /**
     * Loads the class, which registers the JSON serializer.
     */
    public static void init() {
    }
}
