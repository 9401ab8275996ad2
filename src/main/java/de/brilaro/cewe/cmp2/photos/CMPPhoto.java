/*
 * Wraps one photo or video record from the service's JSON and turns it into a data-source DTO. A
 * CMPPhoto is filled once in the constructor and then only read. The static factories supply the
 * parsers that the endpoints pass to the API. listFactory reads a response holding a "photos"
 * array, and factory reads one object. asDTO maps the parsed fields onto typed DTO attributes
 * under the "cwcloud" namespace, so the record can be listed alongside other sources.
 */
package de.brilaro.cewe.cmp2.photos;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.CMPResponseFactory;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;
import de.brilaro.ds.cmp.DataSourceCeweMyPhotos;

import hirondelle.date4j.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.annotation.Nonnull;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.abstractions.dao.DTBlobSize;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTHashMD5;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTMimeType;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTPixelRotatedDimension;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.DTTakenAt;
import std.datasource.abstractions.dao.Id;

public class CMPPhoto {

    @Nonnull
    private String id;

    @Nonnull
    private String name;

    private int width;

    private int height;

    private long timestamp;

    private long tsChanged;

    @Nonnull
    private String mimeType;

    /**
     * Null when the JSON has no "rating" key, so a missing rating is kept apart from a rating of
     * 0.
     */
    private Integer rating;

    private long duration;

    private String avgHexColor;

    /**
     * Starts as an empty list and is only appended to, so it stays non-null even when the JSON has
     * no array.
     */
    @Nonnull
    private List<String> videoResolutions = new ArrayList<>();

    private String md5Hash;

    private String originalFilename;

    /**
     * Null when the size is unknown; see the -1 sentinel in the constructor.
     */
    private Integer filesize;

    /**
     * Keys read with get* are treated as required, and a failure there surfaces as the declared
     * JSONException. Keys read with opt* fall back to defaults instead: tsChanged to
     * API.MISSING_TIMESTAMP_DEFAULT, duration to 0, and the string fields to null.
     */
    public CMPPhoto(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.getString("name");
        width = json.getInt("width");
        height = json.getInt("height");
        originalFilename = json.optString("originalFilename",null);
        timestamp = json.getLong("timestamp");
        tsChanged = json.optLong("tsChanged", API.MISSING_TIMESTAMP_DEFAULT);
        mimeType = json.getString("mimeType");
        rating = json.has("rating") ? json.getInt("rating") : null;
        duration = json.optLong("duration", 0);
        avgHexColor = json.optString("avgHexColor", null);
        md5Hash = json.optString("md5Hash", null);
        // -1 marks a missing file size
        filesize = json.optInt("filesize",-1);
        // An explicit filesize of -1 in the JSON also ends up as null, the same as an absent key.
        if (filesize == -1){
            filesize = null;
        }
        JSONArray videoResArr = json.optJSONArray("videoResolutions");
        if (videoResArr != null) {
            for (int i = 0; i < videoResArr.length(); i++)  {
                videoResolutions.add(videoResArr.getString(i));
            }
        }
    }

    @Nonnull
    public static CMPResponseFactory<List<CMPPhoto>> listFactory() {
        // A single element that fails to parse aborts the whole list, because the exception leaves
        // the lambda.
        return (listStr) -> {
            JSONObject jsonRes = new JSONObject(listStr);
            JSONArray jsonArr = jsonRes.getJSONArray("photos");
            List<CMPPhoto> list = new ArrayList<>();
            for (int i = 0; i < jsonArr.length(); ++i) {
                JSONObject item = jsonArr.getJSONObject(i);
                list.add(new CMPPhoto(item));
            }
            return list;
        };
    }

    @Nonnull
    public static CMPResponseFactory<CMPPhoto> factory() {
        return (singeItemJson) -> new CMPPhoto(new JSONObject(singeItemJson));
    }

    @Nonnull
    public String getId() {
        return id;
    }

    @Nonnull
    public String getName() {
        return name;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * timestamp is taken as an instant in milliseconds and viewed in UTC.
     */
    public DateTime getTimestampAsDateTime() {
        return DateTime.forInstant(timestamp, API.UTC);
    }

    public long getTsChanged() {
        return tsChanged;
    }

    public DateTime getTsChangedAsDateTime() {
        return DateTime.forInstant(tsChanged, API.UTC);
    }

    @Nonnull
    public String getMimeType() {
        return mimeType;
    }

    public Integer getRating() {
        return rating;
    }

    public long getDuration() {
        return duration;
    }

    public String getAvgHexColor() {
        return avgHexColor;
    }

    @Nonnull
    public List<String> getVideoResolutions() {
        return videoResolutions;
    }

    /**
     * Always returns ok; no branch produces an error. Attributes that are unknown (hash, size) are
     * omitted rather than stored empty.
     */
    public Result<DTO, DSErr> asDTO(Id folderId){
        DTOBuilder dtoBuilder = DTO.define("cwcloud");

        Id id = Id.create("cwcloud",DataSourceCeweMyPhotos.PHOTO_ID.getLastSegment(), String.valueOf(getId()));
        dtoBuilder.put(DTId.class,new DTId(id));
        dtoBuilder.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Regular));
        // Converting back with the same UTC zone gives the same millisecond value as tsChanged.
        dtoBuilder.put(DTLastMod.class,new DTLastMod(getTsChangedAsDateTime().getMilliseconds(API.UTC)));
        dtoBuilder.put(DTTakenAt.class, new DTTakenAt(getTimestampAsDateTime().getMilliseconds(API.UTC)));
        dtoBuilder.put(DTDisplayName.class, new DTDisplayName(getName()));
        if (md5Hash != null) {
            dtoBuilder.put(DTHashMD5.class, new DTHashMD5(md5Hash));
        }
        if (filesize != null) {
            dtoBuilder.put(DTBlobSize.class, new DTBlobSize(new Long(filesize)));
        }
        // A folder id with a non-empty last segment is re-keyed into the EVENT_ID namespace. For
        // example, a last segment of "42" becomes a parent id under EVENT_ID with value "42". A
        // null folder or an empty segment puts the item under ROOT_ID.
        if (folderId != null && folderId.getLastSegment() != null && folderId.getLastSegment().length() > 0){
            Id parentId = Id.create("cwcloud", DataSourceCeweMyPhotos.EVENT_ID.getLastSegment(), String.valueOf(folderId.getLastSegment()));
            dtoBuilder.put(DTParentId.class, new DTParentId(parentId));
        }else {
            dtoBuilder.put(DTParentId.class,new DTParentId(DataSourceCeweMyPhotos.ROOT_ID));
        }
        // The revision string is derived from the change time, so it changes whenever tsChanged
        // does.
        dtoBuilder.put(DTRevision.class,new DTRevision(String.valueOf(getTsChangedAsDateTime().getMilliseconds(TimeZone.getDefault()))));
        // Any type beginning with "video" counts as video: "video/mp4" gives Video, while
        // "image/jpeg" or anything else gives Image.
        if(getMimeType().startsWith("video")) {
            dtoBuilder.put(DTMimeType.class,new DTMimeType(DTMimeType.MimeType.Video));
        }else {
            dtoBuilder.put(DTMimeType.class,new DTMimeType(DTMimeType.MimeType.Image));
        }
        dtoBuilder.put(DTPixelRotatedDimension.class, new DTPixelRotatedDimension(new DTPixelRotatedDimension.Dimension(getWidth(),getHeight())));
        return Result.ok(dtoBuilder.create());
    }

    public Integer getFilesize() {
        return filesize;
    }

    public String getMD5Hash() {
        return md5Hash;
    }

    public String getOriginalFilename() {
        return originalFilename;
    }
}
