package de.brilaro.cewe.cmp2.photos.upload;

import javax.annotation.Nonnull;

/**
 * One chunk of a partial upload: its size in bytes and the MIME type of the whole file.
 */
public class CMPNewChunk {

    private final long chunkSize;
    @Nonnull
    private final String mimeType;

    public CMPNewChunk(long chunkSize, @Nonnull String mimeType) {
        this.chunkSize = chunkSize;
        this.mimeType = mimeType;
    }

    public long getChunkSize() {
        return chunkSize;
    }

    @Nonnull
    public String getMimeType() {
        return mimeType;
    }
}
