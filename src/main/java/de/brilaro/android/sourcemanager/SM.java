package de.brilaro.android.sourcemanager;

import std.Result;
import std.concurrent.Task;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * Short access to the {@link SourceManager} and to reading entries through it.
 */
public final class SM {

    private SM() {
    }

    public static SourceManager get() {
        return SourceManager.get();
    }

    public static DataSourcePool getDSP() {
        return SourceManager.getDSP();
    }

    /**
     * Reads the entry from the pool of the sources, or from the cache when it was read before.
     */
    public static Result<DTO, DSErr> getDTO(Id id) {
        return SourceManager.get().getDTO(id);
    }

    /**
     * Reads the entry and, if it fails, tries to fix the error: a login to its source, or a search
     * for it under another path, as the settings allow.
     */
    public static Task<DTO> ensureDTO(ContextProvider contextProvider, Id id, ErrHandlerSettings settings) {
        return SourceManager.get().ensureDTO(contextProvider, id, settings);
    }
}
