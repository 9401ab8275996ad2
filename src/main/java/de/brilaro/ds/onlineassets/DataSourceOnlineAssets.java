/*
 * Serves the content server's files over plain HTTP, one request per call. url turns an id's
 * segments into an encoded path under the base URL; open sends the request and turns a 404 or any
 * other answer but 200 into a DSErr carried by DSErrException. Each execute call gets a new
 * Transaction that answers queries with HEAD (one file) or a JSON listing (a folder) and reads
 * with GET. Every connection is disconnected before its method returns, so nothing is kept open
 * between calls.
 */
package de.brilaro.ds.onlineassets;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import std.ExceptionalFunction;
import std.Function;
import std.Optional;
import std.Result;
import std.Strings;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.DataSource;
import std.datasource.DataSourceTransaction;
import std.datasource.Iterator;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;
import std.datasource.abstractions.ds.DSIdRead;
import std.datasource.abstractions.ds.DSQuery;
import std.datasource.abstractions.ds.DSRemote;

/**
 * The content server's files (the online assets: fonts, designs and their previews) as a data
 * source. The id (SOURCE, A, B, NAME) is the file A/B/NAME under the server's base URL; reads
 * download it, and as the source is remote the pool keeps a copy in its cache.
 */
public class DataSourceOnlineAssets implements DataSource {

    /** The system property that names the content server's base URL. */
    public static final String URL_PROPERTY = "dlc.url";
    /** The base URL without the property: the content server on this machine. */
    public static final String DEFAULT_URL = "http://localhost:8186/content";

    /**
     * Names the source in errors and is the source id of the entries built here.
     */
    private final String mId;
    /**
     * Kept without a trailing slash, as url adds one before every segment.
     */
    private final String mBaseUrl;

    /**
     * @param id      the id of the source in the pool
     * @param baseUrl the URL under which the server offers its files
     */
    public DataSourceOnlineAssets(String id, String baseUrl) {
        mId = id;
        mBaseUrl = baseUrl.endsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl;
    }

    /**
     * @return the base URL that the system property {@value #URL_PROPERTY} names, else
     * {@value #DEFAULT_URL}
     */
    public static String configuredUrl() {
        return System.getProperty(URL_PROPERTY, DEFAULT_URL);
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public <T> Result<T, DSErr> execute(IsolationLevel isolationLevel, Function<Result<T, DSErr>, DataSourceTransaction> callback) {
        // Each call gets a fresh Transaction, which reads its fields from this source.
        return callback.apply(new Transaction());
    }

    /**
     * Only the id's segments form the path; its source id does not appear in the URL.
     */
    URL url(Id id) throws IOException {
        StringBuilder sb = new StringBuilder(mBaseUrl);
        for (int i = 0; i < id.getSegmentCount(); i++) {
            // URLEncoder encodes for forms, turning a space into "+", which in a path would stay a
            // plus, so it is replaced: "my font.ttf" becomes "my%20font.ttf".
            sb.append('/').append(URLEncoder.encode(id.getSegment(i), "UTF-8").replace("+", "%20"));
        }
        return new URL(sb.toString());
    }

    /**
     * Opens the file; a 404 is ResourceNotFound, other answers but 200 ServiceUnavailable.
     */
    HttpURLConnection open(Id id, String method) throws IOException, DSErrException {
        HttpURLConnection con = (HttpURLConnection) url(id).openConnection();
        con.setRequestMethod(method);
        // getResponseCode sends the request and waits for the answer.
        int code = con.getResponseCode();
        if (code == HttpURLConnection.HTTP_NOT_FOUND) {
            // The connection is closed before throwing, as the caller never gets it.
            con.disconnect();
            throw new DSErrException(new DSErr(DSErr.DSErrType.ResourceNotFound, "the content server has no " + id));
        }
        if (code != HttpURLConnection.HTTP_OK) {
            con.disconnect();
            throw new DSErrException(new DSErr(DSErr.DSErrType.ServiceUnavailable, "the content server answered " + code + " for " + id));
        }
        // On 200 the caller owns the connection and must disconnect it.
        return con;
    }

    /** The kind of a file by the type the server gives it, else by its name. */
    static DTMimeType.MimeType mimeType(String contentType, String name) {
        if (contentType != null && contentType.startsWith("image/")) {
            return DTMimeType.MimeType.Image;
        }
        if (contentType != null && contentType.startsWith("video/")) {
            return DTMimeType.MimeType.Video;
        }
        // A type that is neither image nor video, e.g. "application/octet-stream", or no type at
        // all, leaves the choice to the file name.
        return DTMimeType.MimeType.guess(name);
    }

    /**
     * Lets open report a DSErr through a throws clause; callers unwrap mErr and return it as the
     * result.
     */
    private static class DSErrException extends Exception {
        final DSErr mErr;

        DSErrException(DSErr err) {
            super(err.toString());
            mErr = err;
        }
    }

    /**
     * Holds no state of its own; every call goes out to the server.
     */
    private class Transaction implements DataSourceTransaction, DSIdRead, DSRemote {

        @Override
        public <T> Result<T, DSErr> getAbstraction(Class<T> abstraction) {
            // Any interface this class implements is granted by casting this object; any other
            // type ends in a ProtocolError.
            if (abstraction.isInstance(this)) {
                return Result.ok(abstraction.cast(this));
            }
            return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, mId + " does not offer " + abstraction.getSimpleName()));
        }

        /**
         * Answers a query for one id with the file's entry (its size, time and type as the server
         * gives them), and a query for the children of an id with the files of that folder.
         */
        @Override
        public Result<Iterator<DTO>, DSErr> query(DSQuery.Query query) {
            // A parent filter takes precedence: a query carrying both a parent and an id lists the
            // folder.
            Optional<Id> parent = query.getFilter().getValue(DTParentId.class);
            if (parent.isPresent()) {
                return list(query, parent.get());
            }
            Optional<Id> id = query.getFilter().getValue(DTId.class);
            if (!id.isPresent()) {
                return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, mId + " needs an id or a parent to query"));
            }
            List<DTO> found = new ArrayList<>();
            try {
                // HEAD fetches only the headers, enough for size, time and type without the body.
                HttpURLConnection con = open(id.get(), "HEAD");
                try {
                    // The last segment names the file; an id with no segments is named after the
                    // source.
                    String name = id.get().getSegmentCount() > 0 ? id.get().getSegment(id.get().getSegmentCount() - 1) : mId;
                    // HttpURLConnection gives 0 for a missing Last-Modified header and -1 for an
                    // unknown length, and these values go into the entry as they are.
                    long lastMod = con.getLastModified();
                    long size = con.getContentLengthLong();
                    found.add(DTOBuilder.define(mId)
                            .put(DTId.class, new DTId(id.get()))
                            .put(DTDisplayName.class, new DTDisplayName(name))
                            .put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Regular))
                            .put(DTLastMod.class, new DTLastMod(lastMod))
                            .put(DTBlobSize.class, new DTBlobSize(size))
                            .put(DTRevision.class, new DTRevision(Long.toHexString(lastMod) + "-" + Long.toHexString(size)))
                            .put(DTMimeType.class, new DTMimeType(mimeType(con.getContentType(), name)))
                            .create());
                } finally {
                    // Runs on every path out of the try, including a failure while building the
                    // entry.
                    con.disconnect();
                }
            } catch (DSErrException e) {
                // A missing file is not an error: the query answers with an empty list; any other
                // DSErr is returned.
                if (e.mErr.getType() != DSErr.DSErrType.ResourceNotFound) {
                    return Result.err(e.mErr);
                }
            } catch (IOException e) {
                return Result.err(new DSErr(DSErr.DSErrType.ServiceUnavailable, "the content server can't be reached", e));
            }
            // The query is applied to the found entries before they are handed out as a list
            // iterator.
            return Result.ok(new DS.ListIterator<>(query.apply(found)));
        }

        /**
         * The server lists a folder (its URL with a closing slash) as a JSON array of its files:
         * name, type, size and lastModified.
         */
        private Result<Iterator<DTO>, DSErr> list(DSQuery.Query query, Id parent) {
            List<DTO> found = new ArrayList<>();
            try {
                // The closing slash asks for the folder's listing. This request bypasses open, so
                // its status is checked below; unlike a single file, a missing folder is an error.
                HttpURLConnection con = (HttpURLConnection) new URL(url(parent) + "/").openConnection();
                try {
                    int code = con.getResponseCode();
                    if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                        // Returning here still runs the finally block, which disconnects.
                        return Result.err(new DSErr(DSErr.DSErrType.ResourceNotFound, "the content server has no folder " + parent));
                    }
                    if (code != HttpURLConnection.HTTP_OK) {
                        return Result.err(new DSErr(DSErr.DSErrType.ServiceUnavailable, "the content server answered " + code + " for " + parent));
                    }
                    JSONArray files;
                    try (InputStream in = con.getInputStream()) {
                        files = new JSONArray(Strings.readUTF(in));
                    }
                    // The parent's segments are copied once; only the last slot changes per file,
                    // e.g. parent ("fonts") with file "a.ttf" gives ("fonts", "a.ttf").
                    String[] segments = new String[parent.getSegmentCount() + 1];
                    for (int i = 0; i < parent.getSegmentCount(); i++) {
                        segments[i] = parent.getSegment(i);
                    }
                    for (int i = 0; i < files.length(); i++) {
                        JSONObject file = files.getJSONObject(i);
                        segments[segments.length - 1] = file.getString("name");
                        // A file without lastModified, size or name makes getLong or getString
                        // throw a JSONException, which fails the whole listing as a ProtocolError.
                        long lastMod = file.getLong("lastModified");
                        long size = file.getLong("size");
                        found.add(DTOBuilder.define(mId)
                                .put(DTId.class, new DTId(Id.create(parent.getDataSourceId(), segments)))
                                .put(DTParentId.class, new DTParentId(parent))
                                .put(DTDisplayName.class, new DTDisplayName(file.getString("name")))
                                .put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Regular))
                                .put(DTLastMod.class, new DTLastMod(lastMod))
                                .put(DTBlobSize.class, new DTBlobSize(size))
                                .put(DTRevision.class, new DTRevision(Long.toHexString(lastMod) + "-" + Long.toHexString(size)))
                                .put(DTMimeType.class, new DTMimeType(mimeType(file.optString("type"), file.getString("name"))))
                                .create());
                    }
                } finally {
                    con.disconnect();
                }
            } catch (JSONException e) {
                // An unparsable body, or a file entry that is not an object, ends here with
                // nothing listed.
                return Result.err(new DSErr(DSErr.DSErrType.ProtocolError, "the content server's list of " + parent + " can't be read", e));
            } catch (IOException e) {
                return Result.err(new DSErr(DSErr.DSErrType.ServiceUnavailable, "the content server can't be reached", e));
            }
            return Result.ok(new DS.ListIterator<>(query.apply(found)));
        }

        @Override
        public <T> Result<T, DSErr> read(Id id, ExceptionalFunction<Result<T, DSErr>, InputStream, IOException> operation) {
            HttpURLConnection con;
            try {
                // open has already checked the status, so a 404 reaches the caller as
                // ResourceNotFound.
                con = open(id, "GET");
            } catch (DSErrException e) {
                return Result.err(e.mErr);
            } catch (IOException e) {
                return Result.err(new DSErr(DSErr.DSErrType.ServiceUnavailable, "the content server can't be reached", e));
            }
            try (InputStream in = con.getInputStream()) {
                // The operation's own result, error or not, is returned unchanged.
                return operation.apply(in);
            } catch (IOException e) {
                // Covers an IOException from opening the stream, from the operation, or from
                // closing the stream.
                return Result.err(new DSErr(DSErr.DSErrType.ChannelError, "failed to read " + id, e));
            } finally {
                // Runs after the stream has been closed by the try-with-resources.
                con.disconnect();
            }
        }
    }
}
