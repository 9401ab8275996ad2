package de.brilaro.cewe.applib.core.service.projects;

/**
 * What the project queue tells about the jobs of a project; it is broadcast on the project's id
 * (see ServiceProjects.getBroadcastingId).
 */
public interface ServiceProjectProgress {

    /** The job waits in the queue. */
    void onWait(String jobId);

    /** The job is being processed. */
    void onProcessing(String jobId);

    /** The job is done to the given part, from 0 to 1. */
    void onProgress(String jobId, float progress);

    void onSuccess(String jobId);

    void onCancel(String jobId);

    void onFail(String jobId, Throwable failure);
}
