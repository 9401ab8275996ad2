package com.brilaro.wdg.ds;

import com.brilaro.wdg.MetaTags;

import de.brilaro.core.json.JSONObject;

import std.Function;
import std.Optional;
import std.datasource.DTOFactory;
import std.datasource.abstractions.dao.ImmutableDataTransfer;

/**
 * A custom DataTransfer object which is able to go to the json datasource
 */
public class DTTypedExif extends ImmutableDataTransfer<MetaTags.TypedExif> {
    static {
        // register your custom serializer, see also the basic data types for killing some boilerplate source
        DTOFactory.getFactory().registerSerializer(new DTOFactory.DTOJSONSerializer<DTTypedExif>() {
            @Override
            public Function<DTTypedExif, MetaTags.TypedExif> getFactory() {
                // create a new DTTypedExif on demand
                return (MetaTags.TypedExif exif) -> new DTTypedExif(exif);
            }

            @Override
            public Class<DTTypedExif> getType() {
                // you must return precisely the instance!
                return DTTypedExif.class;
            }

            @Override
            public DTTypedExif read(JSONObject json) {
                // Returns null when the "exif" key is absent or not an object, and also when
                // fromJson yields nothing.
                JSONObject exifJson = json.optJSONObject(getFieldName());
                if (exifJson == null) {
                    return null;
                }
                Optional<MetaTags.Exif> exif = MetaTags.TypedExif.fromJson(exifJson);
                if (exif.isPresent()) {
                    // I assume, that exif.get() is already immutable, so what is about defensive copying?!
                    return new DTTypedExif(new MetaTags.TypedExif(exif.get()));
                }
                return null;
            }

            @Override
            public void write(DTTypedExif dto, JSONObject json) {
                // you have to encode to your naked JSONObject and manually put it to the given json
                JSONObject ret = new JSONObject();

                // The encoded exif is nested under getFieldName(), the same key read looks up.
                dto.getValue().toJson(ret);
                json.put(getFieldName(), ret);
            }

            @Override
            public String getFieldName() {
                // Shared by read and write; changing it leaves JSON written under the old key
                // unreadable by read.
                return "exif";
            }
        });
    }

    public DTTypedExif(MetaTags.TypedExif abstraction) {
        super(abstraction);
    }

    /**
     * Returns a new wrapper rather than changing this one, so existing instances stay immutable.
     */
    @Override
    public DTTypedExif setValue(MetaTags.TypedExif newVal) {
        // you can always return a new immutable instance wrapping your value again. Imho sanitization of the given
        // input should happen in some mutator, before consuming for modification.
        return new DTTypedExif(newVal);
    }

    /**
     * Calling it loads the class, which runs the static block that registers the JSON serializer;
     * no body is needed for that.
     */
    public static void init() {

    }
}
