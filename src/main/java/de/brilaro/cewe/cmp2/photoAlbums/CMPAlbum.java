/*
 * Turns one album record from the photo service's JSON into an immutable value and then into a
 * generic directory DTO for the data source layer. The constructor reads the record. The two
 * factories plug this parsing into response handling. The list factory also keeps only albums that
 * hold photos. asDTO picks dates and a display name from whichever optional fields are present.
 */
package de.brilaro.cewe.cmp2.photoAlbums;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.CMPResponseFactory;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONException;
import de.brilaro.core.json.JSONObject;
import de.brilaro.ds.cmp.DataSourceCeweMyPhotos;

import hirondelle.date4j.DateTime;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.annotation.Nonnull;

import std.Result;
import std.datasource.DSErr;
import std.datasource.DTO;
import std.datasource.DTOBuilder;
import std.datasource.abstractions.dao.DTDisplayName;
import std.datasource.abstractions.dao.DTEntryType;
import std.datasource.abstractions.dao.DTId;
import std.datasource.abstractions.dao.DTLastMod;
import std.datasource.abstractions.dao.DTParentId;
import std.datasource.abstractions.dao.DTRepresentatives;
import std.datasource.abstractions.dao.DTRevision;
import std.datasource.abstractions.dao.Id;

public class CMPAlbum {


    @Nonnull
    private String id;

    private String name;

    private String coverPhotoId;

    @Nonnull
    private String type;
    private int photoCount;
    private long tsCreated;

    private boolean linked;

    private Long startDate;

    /**
     * Reads id, type, photoCount, tsCreated and linked through get calls. Name and coverPhotoId
     * fall back to null when the key is absent.
     */
    public CMPAlbum(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.optString("name", null);
        coverPhotoId = json.optString("coverPhotoId", null);
        type = json.getString("type");
        photoCount = json.getInt("photoCount");
        tsCreated = json.getLong("tsCreated");
        linked = json.getBoolean("linked");

        // -1 marks a missing start date
        long startDateValue = json.optLong("startDate", -1L);
        if (startDateValue != -1L) {
            startDate = startDateValue;
        } else {
            startDate = null;
        }

    }

    @Nonnull
    public static CMPResponseFactory<CMPAlbum> factory() {
        return json -> new CMPAlbum(new JSONObject(json));
    }

    /**
     * Parses a wrapper object whose "albums" array holds the records. For example, counts of 3, 0
     * and 5 yield a list of two albums.
     */
    @Nonnull
    public static CMPResponseFactory<List<CMPAlbum>> listFactory() {
        return json -> {
            JSONObject response = new JSONObject(json);
            JSONArray albums = response.getJSONArray("albums");
            ArrayList<CMPAlbum> list = new ArrayList<>();
            for (int i = 0; i < albums.length(); i++) {
                CMPAlbum album = new CMPAlbum(albums.getJSONObject(i));
                // Albums with a photo count of zero or less are dropped, so the returned list can
                // be shorter than the array.
                if (album.getPhotoCount() > 0) {
                    list.add(album);
                }
            }
            return list;
        };
    }

    @Nonnull
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCoverPhotoId() {
        return coverPhotoId;
    }

    @Nonnull
    public String getType() {
        return type;
    }

    public int getPhotoCount() {
        return photoCount;
    }

    public long getTsCreated() {
        return tsCreated;
    }


    public DateTime getTsCreatedAsDateTime() {
        return DateTime.forInstant(tsCreated, API.UTC);
    }

    public Long getStartDate() {
        return startDate;
    }

    /**
     * Returns null when no start date was sent, so callers must check before using the result.
     */
    public DateTime getStartDateAsDateTime() {
        if (startDate == null) {
            return null;
        }
        return DateTime.forInstant(startDate, API.UTC);
    }

    public boolean isLinked() {
        return linked;
    }

    /**
     * Builds a directory entry under the root id, keyed by the album id in the event id namespace.
     * The result is always ok.
     */
    public Result<DTO, DSErr> asDTO() {
        final DTOBuilder b = DTO.define("cwcloud");
        b.put(DTId.class, new DTId(Id.create("cwcloud", DataSourceCeweMyPhotos.EVENT_ID.getLastSegment(), String.valueOf(getId()))));
        b.put(DTEntryType.class, new DTEntryType(DTEntryType.EntryType.Directory));
        // The modification time prefers the start date and falls back to the creation timestamp,
        // in both cases as UTC milliseconds.
        if (getStartDate() != null) {
            b.put(DTLastMod.class, new DTLastMod(getStartDateAsDateTime().getMilliseconds(API.UTC)));
        } else {
            b.put(DTLastMod.class, new DTLastMod(getTsCreatedAsDateTime().getMilliseconds(API.UTC)));
        }
        b.put(DTParentId.class, new DTParentId(DataSourceCeweMyPhotos.ROOT_ID));
        // The revision string derives only from tsCreated, so it changes only when the creation
        // timestamp does.
        b.put(DTRevision.class, new DTRevision(String.valueOf(getTsCreatedAsDateTime().getMilliseconds(TimeZone.getDefault()))));
        // Without a name, the display name becomes a short, locale-formatted date. The start date
        // is used when present, otherwise tsCreated.
        if (getName() != null) {
            b.put(DTDisplayName.class, new DTDisplayName(getName()));
        } else if (getStartDate() != null || getTsCreatedAsDateTime() != null){
            long ts;
            if (getStartDate() != null){
                ts = getStartDate();
            } else {
                ts = getTsCreated();
            }
            String dateTime = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(ts));
            b.put(DTDisplayName.class, new DTDisplayName(dateTime));
        }
        // The cover photo, when given, becomes the single representative, addressed in the photo
        // id namespace.
        if (coverPhotoId != null) {
            ArrayList<Id> representatives = new ArrayList<>(1);
            representatives.add(Id.create("cwcloud", DataSourceCeweMyPhotos.PHOTO_ID.getLastSegment(), coverPhotoId));
            b.put(DTRepresentatives.class, new DTRepresentatives(representatives));
        }
        return Result.ok(b.create());
    }

}
