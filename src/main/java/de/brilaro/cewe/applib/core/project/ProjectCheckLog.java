package de.brilaro.cewe.applib.core.project;

import java.util.HashMap;
import java.util.Map;

/**
 * Remembers, for this run of the app, which projects passed the project check, so that a repeated
 * checkout checks only new and failed projects.
 */
public final class ProjectCheckLog {

    private static final ProjectCheckLog sInstance = new ProjectCheckLog();

    private final Map<String, Boolean> mResults = new HashMap<>();

    private ProjectCheckLog() {
    }

    public static ProjectCheckLog getInstance() {
        return sInstance;
    }

    /** The project passed the check. */
    public synchronized void setOk(String projectId) {
        mResults.put(projectId, Boolean.TRUE);
    }

    /** The project failed the check; it is checked again next time. */
    public synchronized void setNotOk(String projectId) {
        mResults.put(projectId, Boolean.FALSE);
    }

    /** @return whether the last check of the project passed */
    public synchronized boolean isStillOk(String projectId) {
        return Boolean.TRUE.equals(mResults.get(projectId));
    }

    /** Forgets every result, so that all projects are checked again. */
    public synchronized void clear() {
        mResults.clear();
    }
}
