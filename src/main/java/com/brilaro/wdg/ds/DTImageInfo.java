/*
 * Wraps an image's stored size and orientation as an immutable DTO field. When the class is
 * loaded, it registers a JSON serializer that stores the field under "imageInfo" as an object with
 * w, h and an EXIF orientation number. The static block runs only on class loading, and the empty
 * init() triggers that loading before DTOs holding this field are read. setValue returns a new
 * instance and leaves this one unchanged.
 */
package com.brilaro.wdg.ds;

import com.brilaro.wdg.Dimension;
import com.brilaro.wdg.ImageInfo;
import com.brilaro.wdg.ImageOrientation;

import de.brilaro.core.json.JSONObject;

import std.Function;
import std.datasource.DTOFactory;
import std.datasource.abstractions.dao.ImmutableDataTransfer;

/**
 * The image info (stored size and orientation) of an image entry, kept with its DTO and cached as
 * JSON under "imageInfo": {"w", "h", "orientation"}.
 */
public class DTImageInfo extends ImmutableDataTransfer<ImageInfo> {
    static {
        DTOFactory.getFactory().registerSerializer(new DTOFactory.DTOJSONSerializer<DTImageInfo>() {
            @Override
            public Function<DTImageInfo, ImageInfo> getFactory() {
                return (ImageInfo info) -> new DTImageInfo(info);
            }

            @Override
            public Class<DTImageInfo> getType() {
                return DTImageInfo.class;
            }

            @Override
            public DTImageInfo read(JSONObject json) {
                // Yields no field when the object, w or h is missing. A missing orientation
                // defaults to EXIF value 1.
                JSONObject o = json.optJSONObject(getFieldName());
                if (o == null || !o.has("w") || !o.has("h")) {
                    return null;
                }
                ImageOrientation orientation = ImageOrientation.fromExif(o.optInt("orientation", 1));
                return new DTImageInfo(new ImageInfo(new Dimension(o.getInt("w"), o.getInt("h")), orientation));
            }

            @Override
            public void write(DTImageInfo dto, JSONObject json) {
                JSONObject o = new JSONObject();
                o.put("w", dto.getValue().getSize().getWidth());
                o.put("h", dto.getValue().getSize().getHeight());
                // Orientation is stored as its EXIF number, which read turns back with fromExif.
                o.put("orientation", dto.getValue().getOrientation().getExifValue());
                json.put(getFieldName(), o);
            }

            @Override
            public String getFieldName() {
                return "imageInfo";
            }
        });
    }

    public DTImageInfo(ImageInfo info) {
        super(info);
    }

    @Override
    public DTImageInfo setValue(ImageInfo newValue) {
        return new DTImageInfo(newValue);
    }

    /**
     * Loading the class registers its JSON serializer.
     */
    public static void init() {
    }
}
