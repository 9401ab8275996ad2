/*
 * Reads one project object of the cloud API into final fields and keeps the parsed object as well.
 * Only id is required; each other key falls back to a default when absent, either an empty string,
 * 0, null or, for the modification time, the creation time. factory reads a single project answer
 * and listFactory a {"projects": [...]} answer, sending each element through the same constructor.
 */
package de.brilaro.cewe.cmp2.projects;

import de.brilaro.cewe.cmp2.CMPResponseFactory;
import de.brilaro.core.json.JSONArray;
import de.brilaro.core.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A project stored in the cloud: its order data (trading partner, article, order txt token,
 * product description), its lock (id and hint while a device edits it), upload state, sharing
 * session, client meta information and times.
 */
public class CMPProject {

    /**
     * Kept so that callers can read keys that the constructor does not map.
     */
    @Nonnull
    private final JSONObject rawJSON;
    @Nonnull
    private final String id;
    @Nonnull
    private final String title;
    private final long tradingPartnerId;
    private final long articleGroupId;
    private final long articleId;
    @Nonnull
    private final String orderTxtToken;
    @Nonnull
    private final String productDescription;
    @Nonnull
    private final String lockHint;
    private final String lockId;
    private final Integer uploadPercent;
    private final CMPNewProject.OpsOrderData opsOrderData;
    private final String sharingSession;
    private final String clientMetaInfo;
    private final long tsCreated;
    private final long tsModified;

    public CMPProject(@Nonnull JSONObject json) {
        rawJSON = json;
        // The only key read with getString, so an object without id fails the parse.
        id = json.getString("id");
        title = json.optString("title", "");
        tradingPartnerId = json.optLong("tradingPartnerId", 0);
        articleGroupId = json.optLong("articleGroupId", 0);
        articleId = json.optLong("articleId", 0);
        orderTxtToken = json.optString("orderTxtToken", "");
        productDescription = json.optString("productDescription", "");
        lockHint = json.optString("lockHint", "");
        // lockId defaults to null, not an empty string, so getLockId can tell an unlocked project,
        // while lockHint defaults to an empty string.
        lockId = json.optString("lockId", null);
        // Integer rather than int so that an absent uploadPercent stays null instead of looking
        // like 0; a present value is read with getInt.
        uploadPercent = json.has("uploadPercent") ? json.getInt("uploadPercent") : null;
        // optJSONObject gives the nested opsOrderData object; fromJson decides what an absent one
        // becomes.
        opsOrderData = CMPNewProject.OpsOrderData.fromJson(json.optJSONObject("opsOrderData"));
        sharingSession = json.optString("sharingSession", null);
        clientMetaInfo = json.optString("clientMetaInfo", null);
        tsCreated = json.optLong("tsCreated", 0);
        // Defaults to tsCreated, so a project without tsModified reports its creation time; with
        // neither key both are 0.
        tsModified = json.optLong("tsModified", tsCreated);
    }

    @Nonnull
    public static CMPResponseFactory<CMPProject> factory() {
        return json -> new CMPProject(new JSONObject(json));
    }

    /**
     * Reads {"projects": [...]}.
     */
    @Nonnull
    public static CMPResponseFactory<List<CMPProject>> listFactory() {
        return json -> {
            JSONArray arr = new JSONObject(json).getJSONArray("projects");
            List<CMPProject> list = new ArrayList<>();
            for (int i = 0; i < arr.length(); i++) {
                // An element without id fails the whole list, not just itself.
                list.add(new CMPProject(arr.getJSONObject(i)));
            }
            return list;
        };
    }

    @Nonnull
    public JSONObject getRawJSON() {
        return rawJSON;
    }

    @Nonnull
    public String getId() {
        return id;
    }

    @Nonnull
    public String getTitle() {
        return title;
    }

    public long getTradingPartnerId() {
        return tradingPartnerId;
    }

    public long getArticleGroupId() {
        return articleGroupId;
    }

    public long getArticleId() {
        return articleId;
    }

    @Nonnull
    public String getOrderTxtToken() {
        return orderTxtToken;
    }

    @Nonnull
    public String getProductDescription() {
        return productDescription;
    }

    @Nonnull
    public String getLockHint() {
        return lockHint;
    }

    /**
     * The id of the current lock, null when the project is not locked.
     */
    public String getLockId() {
        return lockId;
    }

    public Integer getUploadPercent() {
        return uploadPercent;
    }

    public CMPNewProject.OpsOrderData getOpsOrderData() {
        return opsOrderData;
    }

    public String getSharingSession() {
        return sharingSession;
    }

    public String getClientMetaInfo() {
        return clientMetaInfo;
    }

    public long getTsCreated() {
        return tsCreated;
    }

    public long getTsModified() {
        return tsModified;
    }
}
