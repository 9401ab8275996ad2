package de.brilaro.cewe.ppm.validation;

import java.io.IOException;

/**
 * Producing the order files of a project failed for a reason in the project itself that the user
 * can correct; the id of the project is added when known.
 */
public class ProductionException extends IOException {

    private String mProjectId;

    public ProductionException(String message) {
        super(message);
    }

    /**
     * The content id of the project whose production failed, null when not known.
     */
    public String getProjectId() {
        return mProjectId;
    }

    public void setProjectId(String projectId) {
        mProjectId = projectId;
    }
}
