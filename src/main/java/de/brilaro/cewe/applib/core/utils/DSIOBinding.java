package de.brilaro.cewe.applib.core.utils;

import de.brilaro.android.sourcemanager.SourceManager;
import de.brilaro.http_utils.Header;
import de.brilaro.uni_image.IOBinding;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import std.Optional;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSourcePool;
import std.datasource.abstractions.dao.Id;

/**
 * Lets an image view load the entries of the app's data sources: its uris are ids in their JSON
 * form (e.g. ["unix","sdcard","a.png"]), read from the source manager's pool.
 */
public class DSIOBinding implements IOBinding {

    private final DataSourcePool mPool;

    public DSIOBinding() {
        this(SourceManager.getDSP());
    }

    public DSIOBinding(DataSourcePool pool) {
        mPool = pool;
    }

    @Override
    public boolean canHandle(String uri) {
        final Optional<Id> id = Id.parse(uri);
        return id.isPresent() && mPool.getDataSource(id.get()).isPresent();
    }

    @Override
    public InputStream readImageData(String uri, Header... hints) throws Exception {
        final Optional<Id> id = Id.parse(uri);
        if (!id.isPresent()) {
            throw new IOException("not an id: " + uri);
        }
        final Result<byte[], DSErr> data = DS.read(mPool, id.get(), (InputStream in) -> {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buf = new byte[32 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return Result.ok(out.toByteArray());
        });
        if (data.hasErr()) {
            throw data.getErr().asException();
        }
        return new ByteArrayInputStream(data.get());
    }

    @Override
    public int[] quickGetImageSize(String uri, Header... hints) {
        // the size is known only once the image is decoded
        return null;
    }

    @Override
    public UriAndHeaders adaptUriForSize(String uri, float width, float height, Header... hints) {
        // an entry has one size only
        return null;
    }
}
