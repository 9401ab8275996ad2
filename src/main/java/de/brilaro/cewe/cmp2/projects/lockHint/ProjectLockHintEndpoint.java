/*
 * Sets or clears the hint text stored with a project lock through this endpoint's path. Setting
 * sends the hint as a JSON body and parses the returned project. Clearing sends the lockId as a
 * header and expects no data back. Both follow the shared order: service URL plus full path,
 * authenticated builder, method and URL, then the API call, returning the first error met.
 */
package de.brilaro.cewe.cmp2.projects.lockHint;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.NoneReponseFactory;
import de.brilaro.cewe.cmp2.projects.CMPProject;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.lang.Assert;
import de.brilaro.core.text.UtilText;
import de.brilaro.httpclient.HTTPBody;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import javax.annotation.Nonnull;

import std.Err;
import std.None;
import std.Result;

/**
 * Changes the lock hint for an already acquired project lock
 */
public class ProjectLockHintEndpoint extends APIEndpoint {

    public ProjectLockHintEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String... path) {
        super(api, parent, path);
    }

    /**
     * Changes the hint why the project is locked to the desired value.
     * @param hint may not be null.
     * @return the alterated CMPProject instance with current entity values.
     */
    public Result<CMPProject, Err> post(@Nonnull String hint) {
        // The hint is checked for null before any URL or request is built.
        Assert.assertTrue(hint != null);

        Result<URLBuilder, Err> urlResult = api.getServiceURL();
        if (urlResult.hasErr()) {
            return Result.err(urlResult.getErr());
        }

        URLBuilder url = urlResult.get();
        url.addPath(this.getFullPath());

        Result<HTTPRequestBuilder, Err> requestResult = this.api.getAuthenticatedServiceRequest();
        if (requestResult.hasErr()) {
            return Result.err(requestResult.getErr());
        }

        HTTPRequestBuilder req = requestResult.get();
        req.setMethod(Method.POST);
        req.setURL(url);

        // The body is a JSON object with one key, so the hint "editing" gives
        // {"lockHint":"editing"}.
        JSONObject input = new JSONObject();
        input.put("lockHint", hint);
        HTTPBody body = HTTPBody.createFromJSON(input.toString());
        req.setBody(body);
        Result<CMPProject, Err> res = this.api.getResponseObject(req.prepare(), CMPProject.factory());
        if(res.hasErr()){
            return res;
        }
        // A hint change only applies to a locked project. A response whose lockId is blank is
        // therefore reported as an error naming AssertionError instead of being returned as
        // success.
        if(UtilText.isBlank(res.get().getLockId())){
            return Result.err(new Err(AssertionError.class, "Got an unlocked project after a lock-call!"));
        }
        return res;
    }

    /**
     * Removes the lock hint.
     * @param lockId the current lockId
     */
    public Result<None, Err> delete(@Nonnull String lockId) {
        Result<URLBuilder, Err> urlResult = api.getServiceURL();
        if (urlResult.hasErr()) {
            return Result.err(urlResult.getErr());
        }

        URLBuilder url = urlResult.get();
        url.addPath(this.getFullPath());
        // Here removeSeparator is applied after the path, unlike in post, which sends to the path
        // as added.
        url.removeSeparator();


        Result<HTTPRequestBuilder, Err> requestResult = this.api.getAuthenticatedServiceRequest();
        if (requestResult.hasErr()) {
            return Result.err(requestResult.getErr());
        }

        HTTPRequestBuilder req = requestResult.get();
        req.setMethod(Method.DELETE);
        req.setURL(url);
        // The current lockId goes in a header, and no body is set on this request.
        req.putHeader("lockId", lockId);

        return this.api.getResponseObject(req.prepare(), NoneReponseFactory.factory());


    }

}
