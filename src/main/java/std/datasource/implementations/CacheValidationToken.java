package std.datasource.implementations;

import java.nio.charset.StandardCharsets;

import std.None;
import std.Result;
import std.datasource.DS;
import std.datasource.DSErr;
import std.datasource.DataSource;
import std.datasource.VFS;
import std.datasource.abstractions.dao.Path;

/**
 * Tells whether data derived from a source must be rebuilt: a validation code describing the
 * source is compared with the one stored in the cache (see {@link VFS#getCache()}) when the data
 * was last built.
 */
public class CacheValidationToken {

    private final DataSource mCache;
    private Path mPath;
    private String mValidationCode;
    private boolean mForceUpdate;

    public CacheValidationToken() {
        mCache = VFS.getCache();
    }

    /**
     * @param path where the code is stored in the cache
     */
    public void setPath(Path path) {
        mPath = path;
    }

    /**
     * @param validationCode the code of the current state of the source
     */
    public void setValidationCode(String validationCode) {
        mValidationCode = validationCode;
    }

    /**
     * @param forceUpdate whether an update is needed whatever the codes say
     */
    public void setForceUpdate(boolean forceUpdate) {
        mForceUpdate = forceUpdate;
    }

    /**
     * @return true if forced, or if the stored code is missing or differs from the current one
     */
    public boolean needsUpdate() {
        if (mForceUpdate) {
            return true;
        }
        final Result<String, DSErr> stored = DS.readUTF8(mCache, mPath);
        return stored.hasErr() || !stored.get().trim().equals(mValidationCode);
    }

    /**
     * Stores the current code, to be called once the data has been rebuilt.
     */
    public Result<None, DSErr> updateCache() {
        final byte[] code = mValidationCode.getBytes(StandardCharsets.UTF_8);
        return DS.write(mCache, mPath, out -> {
            out.write(code);
            return Result.none();
        });
    }
}
