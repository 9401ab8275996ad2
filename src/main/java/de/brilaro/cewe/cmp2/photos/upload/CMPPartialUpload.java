/*
 * Holds the server's view of one partial (chunked) upload, built from a parsed JSON object. The
 * two factories turn a response body into either a single instance or a list read from the
 * "photos" array, and the endpoint class hands them to the API for response mapping. Only
 * filesize, width and height can change after construction.
 */
package de.brilaro.cewe.cmp2.photos.upload;

import de.brilaro.cewe.cmp2.CMPResponseFactory;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class CMPPartialUpload {

    @Nonnull
    private String clientKey;
    private long currentFileSizeInBytes;
    private long chunkSizeInBytes;
    private long expectedFileSizeInBytes;

    private String id;
    private String md5Hash;
    private long filesize;
    private @ValueOrNegative int width;
    private @ValueOrNegative int height;

    /**
     * clientKey and the three byte counts are read with the required getters. When absent, id and
     * md5Hash default to null and filesize, width and height default to -1, so -1 means the server
     * did not report that value.
     */
    public CMPPartialUpload(JSONObject json) {
        clientKey = json.getString("clientKey");
        currentFileSizeInBytes = json.getLong("currentFileSizeInBytes");
        chunkSizeInBytes = json.getLong("chunkSizeInBytes");
        expectedFileSizeInBytes = json.getLong("expectedFileSizeInBytes");
        id = json.optString("id", null);
        md5Hash = json.optString("md5Hash", null);
        filesize = json.optLong("filesize", -1);
        width = json.optInt("width", -1);
        height = json.optInt("height", -1);
    }

    @Nonnull
    public static CMPResponseFactory<List<CMPPartialUpload>> listFactory() {
        // Each element of "photos" becomes one instance, in array order; an empty array yields an
        // empty list.
        return (json) -> {
            JSONArray objList = new JSONObject(json).getJSONArray("photos");
            List<CMPPartialUpload> photoList = new ArrayList<>();
            for (int i = 0; i < objList.length(); i++) {
                photoList.add(new CMPPartialUpload(objList.getJSONObject(i)));
            }

            return photoList;
        };
    }

    @Nonnull
    public static CMPResponseFactory<CMPPartialUpload> factory() {
        return (json) -> new CMPPartialUpload(new JSONObject(json));
    }

    @Nonnull
    public String getClientKey() {
        return clientKey;
    }

    public long getCurrentFileSizeInBytes() {
        return currentFileSizeInBytes;
    }

    public long getChunkSizeInBytes() {
        return chunkSizeInBytes;
    }

    public long getExpectedFileSizeInBytes() {
        return expectedFileSizeInBytes;
    }

    public String getId() {
        return id;
    }

    public String getMd5Hash() {
        return md5Hash;
    }

    public long getFilesize() {
        return filesize;
    }

    public void setFilesize(long filesize) {
        this.filesize = filesize;
    }

    public @ValueOrNegative int getWidth() {
        return width;
    }

    public void setWidth(@ValueOrNegative int width) {
        this.width = width;
    }

    public @ValueOrNegative int getHeight() {
        return height;
    }

    public void setHeight(@ValueOrNegative int height) {
        this.height = height;
    }

    /**
     * Marks int fields where a negative value (the -1 constructor default) stands for "not known".
     */
    @interface ValueOrNegative {

    }

}
