package std.datasource.implementations;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import de.brilaro.core.json.JSONObject;

import std.ExceptionalFunction;
import std.None;
import std.Result;
import std.Strings;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOFactory;
import std.datasource.DataSource;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.dao.Path;

/**
 * Keeps copies of remote content and DTOs in a cache data source (see
 * {@link std.datasource.VFS#getCache()}), by the id of the entry: the content under
 * blobs/DATASOURCE/SEGMENTS, the DTO as JSON in the file dto of the folder
 * dto/DATASOURCE/SEGMENTS, beside the folders of the DTOs of a directory's entries.
 */
public final class DataSourceCache {

    private static final String BLOBS = "blobs";
    private static final String DTOS = "dto";
    /** the name of the file of a DTO in its folder; no encoded segment has it */
    private static final String DTO_FILE = "dto";

    private DataSourceCache() {
    }

    /**
     * Encodes a name so any text is a valid path segment: never empty, no '/', never "." or "..".
     */
    private static String segment(String s) {
        try {
            return "_" + URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Path path(String kind, Id id) {
        final String[] segs = new String[id.getSegmentCount() + 2];
        segs[0] = kind;
        segs[1] = segment(id.getDataSourceId());
        for (int i = 0; i < id.getSegmentCount(); i++) {
            segs[i + 2] = segment(id.getSegment(i));
        }
        return Path.create(segs);
    }

    private static Result<None, DSErr> deleteIfPresent(DataSource cache, Path path) {
        final Result<None, DSErr> deleted = DS.delete(cache, path);
        if (deleted.hasErr() && deleted.getErr().getType() == DSErr.DSErrType.ResourceNotFound) {
            return Result.none();
        }
        return deleted;
    }

    /**
     * @return the result of the operation on the cached content; ResourceNotFound if none is
     * cached
     */
    public static <T> Result<T, DSErr> readBlob(DataSource cache, Id id,
                                                ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> operation) {
        return DS.read(cache, path(BLOBS, id), operation);
    }

    /**
     * Stores what the operation writes as the cached content of the entry.
     */
    public static <T> Result<T, DSErr> writeBlob(DataSource cache, Id id,
                                                 ExceptionalFunction<Result<T, DSErr>, OutputStream, IOException> operation) {
        return DS.write(cache, path(BLOBS, id), operation);
    }

    /**
     * @return the cached DTO of the entry, with the fields DTOFactory can store; ResourceNotFound
     * if none is cached
     */
    public static Result<DTO, DSErr> getDTO(DataSource cache, Id id) {
        return DS.read(cache, Path.createChild(path(DTOS, id), DTO_FILE), in -> Result.ok(
                DTOFactory.getFactory().fromJson(id.getDataSourceId(), new JSONObject(Strings.readUTF(in)))));
    }

    /**
     * Caches the DTO under its DTId.
     */
    public static Result<None, DSErr> putDTO(DataSource cache, DTO dto) {
        final Result<Id, DSErr> id = dto.get(DTId.class);
        if (id.hasErr()) {
            return Result.castErr(id);
        }
        final byte[] json = DTOFactory.getFactory().toJson(dto).toString().getBytes(StandardCharsets.UTF_8);
        return DS.write(cache, Path.createChild(path(DTOS, id.get()), DTO_FILE), out -> {
            out.write(json);
            return Result.none();
        });
    }

    /**
     * Brings the cached entry of the id up to date: reads the entry's DTO from its source in the
     * pool and caches it; cached content whose DTO was different is dropped, so the next read
     * fetches it again.
     *
     * @return the current DTO; the source's error (not found, access denied...) if it has none
     */
    public static Result<DTO, DSErr> updateId(DataSource cache, DataSourcePool pool, Id id) {
        final Result<DTO, DSErr> current = DS.get(pool, id);
        if (current.hasErr()) {
            return current;
        }
        final Result<DTO, DSErr> cached = getDTO(cache, id);
        final DTOFactory factory = DTOFactory.getFactory();
        if (cached.isOk() && !factory.toJson(cached.get()).toString().equals(factory.toJson(current.get()).toString())) {
            final Result<None, DSErr> dropped = DS.delete(cache, path(BLOBS, id));
            if (dropped.hasErr() && dropped.getErr().getType() != DSErr.DSErrType.ResourceNotFound) {
                return Result.castErr(dropped);
            }
        }
        return putDTO(cache, current.get()).map(n -> current.get());
    }

    /**
     * Drops everything cached of the data source, so it is fetched again.
     */
    public static Result<None, DSErr> forceRevalidate(DataSource cache, String dataSourceId) {
        return deleteIfPresent(cache, Path.create(BLOBS, segment(dataSourceId)))
                .flatMap(n -> DS.delete(cache, Path.create(DTOS, segment(dataSourceId))));
    }

    /**
     * Drops all cached content and DTOs.
     */
    public static Result<None, DSErr> clear(DataSource cache) {
        return deleteIfPresent(cache, Path.create(BLOBS)).flatMap(n -> DS.delete(cache, Path.create(DTOS)));
    }
}
