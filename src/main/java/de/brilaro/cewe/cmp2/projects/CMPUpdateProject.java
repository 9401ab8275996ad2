package de.brilaro.cewe.cmp2.projects;

/**
 * Request body for changing a locked project: the values of the project, sent with its lock id and
 * without a lock hint.
 */
public class CMPUpdateProject extends CMPNewProject {

    public CMPUpdateProject(CMPProject project, OpsOrderData opsOrderData) {
        super(project, opsOrderData);
    }

    /**
     * Values of a new project description for the project locked under lockId.
     */
    public CMPUpdateProject(String title, long tradingPartnerId, long articleGroupId, long articleId, String orderTxtToken,
                            String productDescription, Integer uploadPercent, OpsOrderData opsOrderData, String clientMetaInfo,
                            String lockId) {
        super(title, tradingPartnerId, articleGroupId, articleId, orderTxtToken, productDescription, "", uploadPercent,
                opsOrderData, null, clientMetaInfo);
        this.lockId = lockId;
    }
}
