package de.brilaro.cewe.applib.core.service.projects;

/**
 * The kinds of jobs in the project queue; the name is written into a persisted job.
 */
public enum QueueJobKind {
    PUSH,
    PULL,
    DELETE,
    RENAME,
    RESTORE,
    CLONE,
    EXPORT,
    IMPORT_ALL,
    /** Ends the queue; never persisted. */
    TERMINATE
}
