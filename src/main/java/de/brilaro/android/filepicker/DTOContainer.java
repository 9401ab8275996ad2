package de.brilaro.android.filepicker;

import std.Err;
import std.Optional;
import std.datasource.DTO;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;

/**
 * An entry of a file list: its id, and either its DTO or the error that kept it from being read.
 */
public final class DTOContainer {

    private final Id mId;
    private final Optional<DTO> mDto;
    private final Optional<Err<?>> mErr;

    private DTOContainer(Id id, Optional<DTO> dto, Optional<Err<?>> err) {
        mId = id;
        mDto = dto;
        mErr = err;
    }

    /**
     * An entry that was read; its id is the DTO's.
     */
    public static DTOContainer CreateOk(DTO dto) {
        return new DTOContainer(dto.get(DTId.class).get(), Optional.some(dto), Optional.none());
    }

    /**
     * An entry that could not be read.
     */
    public static DTOContainer CreateMissing(Id id, Err<?> err) {
        return new DTOContainer(id, Optional.none(), Optional.<Err<?>>ofNullable(err));
    }

    public Id getId() {
        return mId;
    }

    /**
     * @return the DTO, none for a missing entry
     */
    public Optional<DTO> getDto() {
        return mDto;
    }

    /**
     * @return why the entry is missing, none for an entry that was read
     */
    public Optional<Err<?>> getErr() {
        return mErr;
    }

    public boolean isMissing() {
        return !mDto.isPresent();
    }

    @Override
    public String toString() {
        return (isMissing() ? "missing " : "") + mId;
    }
}
