package de.brilaro.cewe.cmp2.compat;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.projects.CMPProject;

import java.util.List;

import std.ExceptionalFunction;
import std.None;
import std.Result;
import std.datasource.DSErr;

/**
 * A logged-in cloud session as the app's project services use it: the user's projects, deleting
 * them, and work on a project under its lock. Errors are data source errors.
 */
public interface ISession {

    /**
     * The API of the session, for the project files and previews.
     */
    API getAPI();

    Result<CMPProject, DSErr> getProject(String projectId);

    Result<List<CMPProject>, DSErr> getProjects();

    /**
     * Deletes the project under a lock of its own.
     */
    Result<None, DSErr> delete(CMPProject project);

    /**
     * Locks the project with the given hint, runs scope with the locked project (its lock id set)
     * and releases the lock again, also when scope fails.
     */
    <T> Result<T, DSErr> onLockedScope(String projectId, String lockHint,
                                       ExceptionalFunction<Result<T, DSErr>, CMPProject, RuntimeException> scope);
}
