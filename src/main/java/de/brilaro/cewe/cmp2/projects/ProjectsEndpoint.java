package de.brilaro.cewe.cmp2.projects;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.NoneReponseFactory;
import de.brilaro.cewe.cmp2.projects.files.ProjectFilesEndpoint;
import de.brilaro.cewe.cmp2.projects.lockHint.ProjectLockHintEndpoint;
import de.brilaro.cewe.cmp2.projects.previews.stream.ProjectPreviewStreamEndpoint;
import de.brilaro.httpclient.HTTPBody;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import java.util.List;

import javax.annotation.Nonnull;

import std.Err;
import std.None;
import std.Result;

/**
 * The user's cloud projects: list, fetch, create, change and delete them, and reach each
 * project's files, lock hint and preview. Changing and deleting need the project's lock id, which
 * creating a project or posting a lock hint gives.
 */
public class ProjectsEndpoint extends APIEndpoint {

    public ProjectsEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String... path) {
        super(api, parent, path);
    }

    public ProjectFilesEndpoint files(@Nonnull String projectId) {
        return new ProjectFilesEndpoint(api, this, projectId, "files");
    }

    public ProjectLockHintEndpoint lockHint(@Nonnull String projectId) {
        return new ProjectLockHintEndpoint(api, this, projectId, "lockHint");
    }

    public ProjectPreviewStreamEndpoint previewStream(@Nonnull String projectId) {
        return new ProjectPreviewStreamEndpoint(api, this, projectId, "previews", "stream");
    }

    /**
     * An authenticated request to this endpoint's path plus the given segment, or the first
     * error of resolving the service URL or the session.
     */
    private Result<HTTPRequestBuilder, Err> request(Method method, String projectId) {
        Result<URLBuilder, Err> urlR = api.getServiceURL();
        if (urlR.hasErr()) {
            return Result.err(urlR.getErr());
        }
        URLBuilder url = urlR.get();
        url.addPath(getFullPath());
        if (projectId != null) {
            url.addPath(projectId);
            url.removeSeparator();
        }
        Result<HTTPRequestBuilder, Err> builderR = api.getAuthenticatedServiceRequest();
        if (builderR.hasErr()) {
            return Result.err(builderR.getErr());
        }
        HTTPRequestBuilder builder = builderR.get();
        builder.setMethod(method);
        builder.setURL(url);
        return Result.ok(builder);
    }

    public Result<List<CMPProject>, Err> get() {
        Result<HTTPRequestBuilder, Err> b = request(Method.GET, null);
        if (b.hasErr()) {
            return Result.err(b.getErr());
        }
        return api.getResponseObject(b.get().prepare(), CMPProject.listFactory());
    }

    public Result<CMPProject, Err> get(@Nonnull String projectId) {
        Result<HTTPRequestBuilder, Err> b = request(Method.GET, projectId);
        if (b.hasErr()) {
            return Result.err(b.getErr());
        }
        return api.getResponseObject(b.get().prepare(), CMPProject.factory());
    }

    /**
     * Creates a project; the answer is the new project, locked for this device.
     */
    public Result<CMPProject, Err> post(@Nonnull CMPNewProject project) {
        Result<HTTPRequestBuilder, Err> b = request(Method.POST, null);
        if (b.hasErr()) {
            return Result.err(b.getErr());
        }
        b.get().setBody(HTTPBody.createFromJSON(project.toJSON().toString()));
        return api.getResponseObject(b.get().prepare(), CMPProject.factory());
    }

    /**
     * Changes a project under its lock.
     */
    public Result<CMPProject, Err> put(@Nonnull String projectId, @Nonnull String lockId, @Nonnull CMPUpdateProject project) {
        Result<HTTPRequestBuilder, Err> b = request(Method.PUT, projectId);
        if (b.hasErr()) {
            return Result.err(b.getErr());
        }
        b.get().putHeader(api.HEADER_LOCKID, lockId);
        b.get().setBody(HTTPBody.createFromJSON(project.toJSON().toString()));
        return api.getResponseObject(b.get().prepare(), CMPProject.factory());
    }

    /**
     * Deletes a project with its files under its lock.
     */
    public Result<None, Err> delete(@Nonnull String projectId, @Nonnull String lockId) {
        Result<HTTPRequestBuilder, Err> b = request(Method.DELETE, projectId);
        if (b.hasErr()) {
            return Result.err(b.getErr());
        }
        b.get().putHeader(api.HEADER_LOCKID, lockId);
        return api.getResponseObject(b.get().prepare(), NoneReponseFactory.factory());
    }
}
