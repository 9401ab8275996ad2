/*
 * Stores a video frame index as two fields in a data-transfer object and reads it back: the index
 * type as a long and the frame value as a decimal string. create adds the two fields to a copy
 * built from an existing DTO, and extractFrameIndex and isInstance look up the same two field
 * classes.
 */
package com.brilaro.wdg.bitmap;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.abstractions.dao.FieldLong;
import std.datasource.abstractions.dao.FieldString;

public class VideoFrameDTO {
    public static DTO create(DTO dto, VideoCreatorQueue.VideoFrameIndex frameIndex) {
        DTOBuilder builder = DTOBuilder.define(dto);
        builder.put(DTFrameIndexType.class, new DTFrameIndexType(frameIndex.getType()));
        builder.put(DTFrameIndexValue.class, new DTFrameIndexValue(frameIndex.getValue()));
        return builder.create();
    }

    /**
     * Returns null unless both fields are present, so a DTO with only one of them gives no frame
     * index.
     */
    public static VideoCreatorQueue.VideoFrameIndex extractFrameIndex(DTO dto) {
        Result<DTFrameIndexType, DSErr> fType = dto.getAbstraction(DTFrameIndexType.class);
        Result<DTFrameIndexValue, DSErr> fValue = dto.getAbstraction(DTFrameIndexValue.class);
        if (fType.hasErr() || fValue.hasErr()) {
            return null;
        }
        return new VideoCreatorQueue.VideoFrameIndex(fType.get().getType(), fValue.get().getDouble());
    }

    public static boolean isInstance(DTO dto) {
        Result<DTFrameIndexType, DSErr> fType = dto.getAbstraction(DTFrameIndexType.class);
        Result<DTFrameIndexValue, DSErr> fValue = dto.getAbstraction(DTFrameIndexValue.class);
        return !fType.hasErr() && !fValue.hasErr();
    }

    /**
     * Keeps the enum ordinal, so reordering IndexType constants changes how stored values decode
     * back.
     */
    static class DTFrameIndexType implements FieldLong {
        long value;

        DTFrameIndexType(VideoCreatorQueue.VideoFrameIndex.IndexType type) {
            value = type.ordinal();
        }

        @Override
        public Long getValue() {
            return value;
        }

        public VideoCreatorQueue.VideoFrameIndex.IndexType getType() {
            // Maps the stored ordinal back through values(), so a value outside the enum's range
            // throws ArrayIndexOutOfBoundsException.
            return VideoCreatorQueue.VideoFrameIndex.IndexType.values()[(int) value];
        }
    }

    /**
     * Keeps the double as text, for example 12.5 becomes "12.5" and getDouble parses it back to
     * 12.5.
     */
    static class DTFrameIndexValue implements FieldString {
        String value;

        public DTFrameIndexValue(double frame) {
            value = Double.toString(frame);
        }

        @Override
        public String getValue() {
            return value;
        }

        public double getDouble() {
            return Double.parseDouble(value);
        }
    }
}
