package de.brilaro.cewe.cmp2.photos.upload;

import de.brilaro.core.json.JSONObject;

import javax.annotation.Nonnull;

/**
 * Body of a new partial upload: the client's key for it, the photo's file name, MIME type, size
 * and MD5 hash, so the service can check the assembled file.
 */
public class CMPNewUpload {

    @Nonnull
    private final String clientKey;
    @Nonnull
    private final String fileName;
    @Nonnull
    private final String mimeType;
    private final long fileSize;
    private final String md5Hash;

    public CMPNewUpload(@Nonnull String clientKey, @Nonnull String fileName, @Nonnull String mimeType, long fileSize, String md5Hash) {
        this.clientKey = clientKey;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.fileSize = fileSize;
        this.md5Hash = md5Hash;
    }

    @Nonnull
    public String getClientKey() {
        return clientKey;
    }

    @Nonnull
    public String getFileName() {
        return fileName;
    }

    @Nonnull
    public String getMimeType() {
        return mimeType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getMd5Hash() {
        return md5Hash;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put("clientKey", clientKey);
        json.put("fileName", fileName);
        json.put("contentType", mimeType);
        json.put("expectedFileSizeInBytes", fileSize);
        if (md5Hash != null) {
            json.put("md5Hash", md5Hash);
        }
        return json;
    }
}
