package de.brilaro.cewe.cmp2.photos.upload;

import javax.annotation.Nonnull;

/**
 * Links an upload to a project. post and put send lockId as a header, and post also adds projectId
 * to the body. name is used only in put's failure log.
 */
public class CMPProjectUploadInfo {
    @Nonnull
    private String projectId;
    @Nonnull
    private String lockId;
    @Nonnull
    private String name;

    /**
     * Constructor
     *
     * @param projectId project id
     * @param lockId lock id
     * @param name name of uploaded file
     */
    public CMPProjectUploadInfo(@Nonnull String projectId, @Nonnull String lockId, @Nonnull String name) {
        this.projectId = projectId;
        this.lockId = lockId;
        this.name = name;
    }

    /**
     * Get Project Id
     *
     * @return non nullable project Id
     */
    @Nonnull
    public String getProjectId() {
        return projectId;
    }

    /**
     * Get lock id
     *
     * @return non nullable lock id
     */
    @Nonnull
    public String getLockId() {
        return lockId;
    }

    /**
     * Get the name of the upload
     *
     * @return name as string
     */
    @Nonnull
    public String getName() {
        return name;
    }
}
