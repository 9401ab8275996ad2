package de.brilaro.ds.onlineassets;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.abstractions.dao.Id;

/**
 * Asks the content server for its current files, such as the lists of what it offers: each call
 * reads the file from the server's data source itself, never a cached copy.
 */
public class CWClient {

    private final DataSource mSource;

    /**
     * @param source the content server's data source (the online assets)
     */
    public CWClient(DataSource source) {
        mSource = source;
    }

    /**
     * @param path the segments of the file's path on the server, e.g. "eventboxstyles", "index.xml"
     * @return the content of the file
     * @throws IOException if the server can't be reached or has no such file
     */
    public byte[] get(String... path) throws IOException {
        Result<byte[], DSErr> r = DS.read(mSource, Id.create(mSource.getId(), path), (InputStream in) -> {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return Result.ok(out.toByteArray());
        });
        if (r.hasErr()) {
            throw new IOException("can't read " + String.join("/", path) + " from the content server", r.getErr().asException());
        }
        return r.get();
    }
}
