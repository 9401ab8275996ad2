/*
 * Holds the metadata of one project file. It is filled once from a service JSON object and
 * afterwards only read through its getters. The two factories parse a raw response string into
 * either one such object or a list taken from its "files" array, and both pass each entry to the
 * JSON-reading constructor.
 */
package de.brilaro.cewe.cmp2.projects.files;

import de.brilaro.cewe.cmp2.CMPResponseFactory;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

public class CMPFile {
    @Nonnull private String id;
    @Nonnull private String projectId;
    @Nonnull private String title;
    @Nonnull
    String contentType;
    private String format;
    private String version;
    private long tsCreated;
    private long filesize;

    /**
     * Only format and version are checked with has() and stay null when absent. The other six keys
     * are read without a check.
     */
    public CMPFile(JSONObject file) {
        this.id = file.getString("id");
        this.projectId = file.getString("projectId");
        this.title = file.getString("title");
        this.contentType = file.getString("contentType");
        this.format = file.has("format") ? file.getString("format") : null;
        this.version = file.has("version") ? file.getString("version") : null;
        // The timestamp and size are kept as the long values the response holds, with no
        // conversion.
        this.tsCreated = file.getLong("tsCreated");
        this.filesize = file.getLong("filesize");
    }

    @Nonnull
    public static CMPResponseFactory<List<CMPFile>> listFactory() {
        // Entries keep their array order, and an empty "files" array yields an empty list.
        return json -> {
            JSONObject container = new JSONObject(json);
            JSONArray files = container.getJSONArray("files");

            List<CMPFile> result = new ArrayList<>();
            for (int i = 0; i < files.length(); i++) {
                result.add(new CMPFile(files.getJSONObject(i)));
            }

            return result;
        };
    }

    @Nonnull
    public static CMPResponseFactory<CMPFile> factory() {
        return json -> new CMPFile(new JSONObject(json));
    }

    @Nonnull public String getId() {
        return id;
    }

    @Nonnull public String getProjectId() {
        return projectId;
    }

    @Nonnull public String getTitle() {
        return title;
    }

    @Nonnull public String getContentType() {
        return contentType;
    }

    public String getFormat() {
        return format;
    }

    public String getVersion() {
        return version;
    }

    public long getTsCreated() {
        return tsCreated;
    }

    public long getFilesize() {
        return filesize;
    }

}
