/*
 * Stores a video entry's length in milliseconds as a DTO field, and has DTOFactory read and write
 * it as JSON. The static block registers the serializer once, when the class loads. Calling
 * ensure() forces that load before any JSON is handled.
 */
package com.brilaro.wdg.video;

import std.datasource.DTOFactory;
import std.datasource.abstractions.dao.FieldLong;
import std.Function;

import de.brilaro.core.json.JSONObject;

/**
 * The length of a video entry in milliseconds, kept with its DTO and cached as JSON under
 * "videoLength".
 */
public class DTVideoLength implements FieldLong {
    static {
        DTOFactory.getFactory().registerSerializer(new DTOFactory.DTOJSONSerializer<DTVideoLength>() {
            @Override
            public Function<DTVideoLength, Long> getFactory() {
                return (Long ms) -> new DTVideoLength(ms);
            }

            @Override
            public Class<DTVideoLength> getType() {
                return DTVideoLength.class;
            }

            @Override
            public DTVideoLength read(JSONObject json) {
                // A JSON object without the "videoLength" key gives null, so the entry gets no
                // length field rather than a length of zero.
                return json.has(getFieldName()) ? new DTVideoLength(json.getLong(getFieldName())) : null;
            }

            @Override
            public void write(DTVideoLength field, JSONObject json) {
                // The boxed value is unboxed so the JSON holds a plain number of milliseconds.
                json.put(getFieldName(), field.getValue().longValue());
            }

            @Override
            public String getFieldName() {
                return "videoLength";
            }
        });
    }

    private final long mMillis;

    public DTVideoLength(long millis) {
        mMillis = millis;
    }

    @Override
    public Long getValue() {
        return mMillis;
    }

    /**
     * Loading the class registers its JSON serializer.
     */
    public static void ensure() {
    }
}
