/*
 * Describes a project to be created, built either from explicit values or copied from an existing
 * CMPProject, and serialized by toJSON into a request body. Required fields are always written,
 * while the optional ones (client meta info, lock id, upload percent, sharing session, order data)
 * are written only when non-null. The lock hint is left out for CMPUpdateProject instances, and
 * lockId is protected so subclasses can set it. OpsOrderData nests the order reference with its
 * own JSON conversion.
 */
package de.brilaro.cewe.cmp2.projects;

import de.brilaro.core.json.JSONObject;

import javax.annotation.Nonnull;

public class CMPNewProject {
    @Nonnull
    private String title;
    private long tradingPartnerId;
    private long articleGroupId;
    private long articleId;
    @Nonnull
    private String orderTxtToken;
    @Nonnull
    private String productDescription;
    @Nonnull
    private String lockHint;
    /**
     * uploadPercent is boxed so that null can mean "not given" and keep the key out of the JSON.
     */
    private Integer uploadPercent;
    private OpsOrderData opsOrderData;
    private String sharingSession;
    protected String lockId;
    private String clientMetaInfo;

    /**
     * create a CMPNewProject
     *
     * @param title              title of the project
     * @param tradingPartnerId   the Id of the trading partner
     * @param articleGroupId     the Id of the article group
     * @param articleId          the Id of the article
     * @param orderTxtToken      xtciToken
     * @param productDescription a json description of the product to be ordered
     * @param lockHint           how the lock should persist
     * @param uploadPercent      how much percent of the project should be uploaded
     * @param opsOrderData        information about the ops order
     * @param sharingSession     the session key of a sharing session
     * @param clientMetaInfo     meta information of the client
     */
    public CMPNewProject(@Nonnull String title, long tradingPartnerId, long articleGroupId, long articleId, @Nonnull String orderTxtToken, @Nonnull String productDescription, @Nonnull String lockHint, Integer uploadPercent, OpsOrderData opsOrderData, String sharingSession, String clientMetaInfo) {
        // This constructor leaves lockId null, so toJSON omits it unless a subclass sets it.
        this.title = title;
        this.tradingPartnerId = tradingPartnerId;
        this.articleGroupId = articleGroupId;
        this.articleId = articleId;
        this.orderTxtToken = orderTxtToken;
        this.productDescription = productDescription;
        this.lockHint = lockHint;
        this.uploadPercent = uploadPercent;
        this.opsOrderData = opsOrderData;
        this.sharingSession = sharingSession;
        this.clientMetaInfo = clientMetaInfo;
    }

    /**
     * Copies the project's fields but drops any sharing session. The lock id is taken from the
     * project, so the JSON carries the existing lock when the project has one.
     */
    public CMPNewProject(CMPProject project, OpsOrderData opsOrderData) {
        title = project.getTitle();
        tradingPartnerId = project.getTradingPartnerId();
        articleGroupId = project.getArticleGroupId();
        articleId = project.getArticleId();
        orderTxtToken = project.getOrderTxtToken();
        productDescription = project.getProductDescription();
        lockHint = project.getLockHint();
        uploadPercent = project.getUploadPercent();
        this.opsOrderData = opsOrderData;
        sharingSession = null;
        lockId = project.getLockId();
        clientMetaInfo = project.getClientMetaInfo();
    }

    /**
     * Return the object as a JSON object
     *
     * @return object as a JSONObject
     */
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        result.put("title", title);
        result.put("tradingPartnerId", tradingPartnerId);
        result.put("articleGroupId", articleGroupId);
        result.put("articleId", articleId);
        result.put("orderTxtToken", orderTxtToken);
        result.put("productDescription", productDescription);
        // Each optional field is read into a local once, then checked for null before it is put.
        String clientMetaInfo = this.clientMetaInfo;
        if (clientMetaInfo != null) {
            result.put("clientMetaInfo", clientMetaInfo);
        }

        // update projects are sent without a lock hint
        if (!CMPUpdateProject.class.isAssignableFrom(this.getClass())) {
            result.put("lockHint", lockHint);
        }

        String lockId = this.lockId;
        if (lockId != null) {
            result.put("lockId", lockId);
        }

        Integer uploadPercent = this.uploadPercent;
        if (uploadPercent != null) {
            result.put("uploadPercent", uploadPercent);
        }

        String sharingSession = this.sharingSession;
        if (sharingSession != null) {
            result.put("sharingSession", sharingSession);
        }
        OpsOrderData opsOrderData = this.opsOrderData;
        if (opsOrderData != null) {
            // The order data is nested as its own JSON object under "opsOrderData".
            result.put("opsOrderData", opsOrderData.toJson());
        }
        return result;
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

    public Integer getUploadPercent() {
        return uploadPercent;
    }

    public OpsOrderData getOpsOrderData() {
        return opsOrderData;
    }

    public String getSharingSession() {
        return sharingSession;
    }

    public String getClientMetaInfo() {
        return clientMetaInfo;
    }

    /**
     * Order reference attached to a project; its fields are public and mutable, and the copy
     * constructor gives a separate instance.
     */
    public static class OpsOrderData {

        public String orderId;
        public String xtciToken;
        public int positionId;

        public OpsOrderData(String orderId, String xtciToken, int positionId) {
            this.orderId = orderId;
            this.xtciToken = xtciToken;
            this.positionId = positionId;
        }

        /**
         * Copies the three fields; the strings are immutable, so sharing them keeps the copy
         * independent of the original.
         */
        public OpsOrderData(OpsOrderData other) {
            orderId = other.orderId;
            xtciToken = other.xtciToken;
            positionId = other.positionId;
        }

        /**
         * All three fields are written with no null checks, unlike the optional fields of the
         * outer class.
         */
        public JSONObject toJson() {
            JSONObject result = new JSONObject();
            result.put("orderId", orderId);

            result.put("positionId", positionId);
            result.put("xtciToken", xtciToken);
            return result;
        }

        /**
         * Reverses toJson: a null object gives null, so a project without order data maps to no
         * OpsOrderData. Otherwise, the three keys are read with the required getters.
         */
        public static OpsOrderData fromJson(JSONObject json) {
            if (json == null) {
                return null;
            }

            return new OpsOrderData(
                    json.getString("orderId"),
                    json.getString("xtciToken"),
                    json.getInt("positionId")
            );
        }
    }
}
