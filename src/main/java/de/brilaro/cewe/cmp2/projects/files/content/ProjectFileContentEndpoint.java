package de.brilaro.cewe.cmp2.projects.files.content;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nonnull;

import std.Err;
import std.ExceptionalFunction;
import std.Result;

public class ProjectFileContentEndpoint extends APIEndpoint {
    public ProjectFileContentEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String... path) {
        super(api, parent, path);
    }

    /***
     * Download the file content
     * @param responseReceiver - use only to read whole Response!
     */
    public <Res> Result<Res, Err> get(@Nonnull ExceptionalFunction<Result<Res, Err>, InputStream, IOException> responseReceiver) {
        Result<URLBuilder, Err> temp = api.getServiceURL();
        if (temp.hasErr()) {
            return Result.err(temp.getErr());
        }
        URLBuilder url = temp.get();
        url.addPath(this.getFullPath());

        // Uses the false variant of the authenticated builder, while the JSON endpoints call the
        // no-argument form.
        Result<HTTPRequestBuilder, Err> tempPathBuilder = this.api.getAuthenticatedServiceRequest(false);
        if (tempPathBuilder.hasErr()) {
            return Result.err(tempPathBuilder.getErr());
        }

        HTTPRequestBuilder req = tempPathBuilder.get();
        req.setMethod(Method.GET);
        req.setURL(url);

        // The receiver may throw IOException while reading. The doc says it should consume the
        // whole response.
        return this.api.getResponseObject(req.prepare(), responseReceiver);
    }

}
