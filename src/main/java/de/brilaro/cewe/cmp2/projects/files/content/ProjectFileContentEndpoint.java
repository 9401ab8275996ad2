/*
 * Downloads a file's raw content from the path set up by ProjectFilesEndpoint.content, which is
 * the file id followed by "content". It follows the same URL, authentication and method steps as
 * the other endpoints. It then hands the response stream to a function from the caller, whose
 * result it returns.
 */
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
        Result<URLBuilder, Err> urlResult = api.getServiceURL();
        if (urlResult.hasErr()) {
            return Result.err(urlResult.getErr());
        }
        URLBuilder url = urlResult.get();
        url.addPath(this.getFullPath());

        // Unlike the JSON endpoints, this endpoint requests its builder with the argument false.
        Result<HTTPRequestBuilder, Err> requestResult = this.api.getAuthenticatedServiceRequest(false);
        if (requestResult.hasErr()) {
            return Result.err(requestResult.getErr());
        }

        HTTPRequestBuilder req = requestResult.get();
        req.setMethod(Method.GET);
        req.setURL(url);

        // The receiver turns the response stream into this method's result.
        return this.api.getResponseObject(req.prepare(), responseReceiver);
    }

}
