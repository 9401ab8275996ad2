package de.brilaro.cewe.cmp2.compat;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.errors.APIError;
import de.brilaro.cewe.cmp2.projects.CMPProject;

import java.io.IOException;
import java.util.List;

import std.Err;
import std.ExceptionalFunction;
import std.None;
import std.Result;
import std.datasource.DSErr;

/**
 * ISession over the cloud API of a logged-in data source: it calls the endpoints and maps their
 * API errors to data source errors.
 */
public class CompatSession implements ISession {

    private final API api;

    public CompatSession(API api) {
        this.api = api;
    }

    @Override
    public API getAPI() {
        return api;
    }

    /**
     * The value of r, or its error as a data source error: login faults become
     * AuthenticationDenied, a refused request PermissionDenied, a missing entity ResourceNotFound,
     * lock faults ResourceLocked, server faults ServiceUnavailable, failed transport ChannelError,
     * anything else ProtocolError. A DSErr is passed on as it is.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static <T> Result<T, DSErr> mapErr(Result<T, ? extends Err> r) {
        if (!r.hasErr()) {
            return Result.ok(r.get());
        }
        Err err = r.getErr();
        if (err instanceof DSErr) {
            return Result.err((DSErr) err);
        }
        DSErr.DSErrType type = DSErr.DSErrType.ProtocolError;
        if (err instanceof APIError) {
            switch (((APIError) err).getType()) {
                case UNAUTHORIZED:
                case INVALID_LOGIN:
                case TOKEN_EXPIRED:
                case TOO_MANY_LOGIN_ATTEMPTS:
                case MAIL_NOT_CONFIRMED:
                    type = DSErr.DSErrType.AuthenticationDenied;
                    break;
                case FORBIDDEN:
                case NOT_ENOUGH_STORAGE:
                    type = DSErr.DSErrType.PermissionDenied;
                    break;
                case NOT_FOUND:
                    type = DSErr.DSErrType.ResourceNotFound;
                    break;
                case PROJECT_NOT_LOCK:
                case INVALID_LOCK:
                case NO_LOCK_SET:
                    type = DSErr.DSErrType.ResourceLocked;
                    break;
                case SERVER_ERROR:
                case SERVER_MAINTENANCE:
                    type = DSErr.DSErrType.ServiceUnavailable;
                    break;
                default:
                    type = DSErr.DSErrType.ProtocolError;
            }
        } else if (err.getCauseThrowable().isPresent() && err.getCauseThrowable().get() instanceof IOException) {
            type = DSErr.DSErrType.ChannelError;
        }
        return Result.err(new DSErr(type, err.asException()));
    }

    @Override
    public Result<CMPProject, DSErr> getProject(String projectId) {
        return mapErr(api.projects.get(projectId));
    }

    @Override
    public Result<List<CMPProject>, DSErr> getProjects() {
        return mapErr(api.projects.get());
    }

    @Override
    public Result<None, DSErr> delete(CMPProject project) {
        return onLockedScope(project.getId(), "delete", locked -> mapErr(api.projects.delete(locked.getId(), locked.getLockId())));
    }

    @Override
    public <T> Result<T, DSErr> onLockedScope(String projectId, String lockHint,
                                              ExceptionalFunction<Result<T, DSErr>, CMPProject, RuntimeException> scope) {
        Result<CMPProject, DSErr> locked = mapErr(api.projects.lockHint(projectId).post(lockHint));
        if (locked.hasErr()) {
            return Result.err(locked.getErr());
        }
        CMPProject project = locked.get();
        try {
            return scope.apply(project);
        } finally {
            // a project that the scope deleted has no lock left; the answer is not needed
            api.projects.lockHint(projectId).delete(project.getLockId());
        }
    }
}
