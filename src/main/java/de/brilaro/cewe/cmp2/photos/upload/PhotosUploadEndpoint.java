/*
 * Wraps the partial-upload REST resource: listing, creating, inspecting, sending chunks to, and
 * aborting uploads. Every method follows the same sequence: fetch the service URL from the API and
 * append this endpoint's full path (plus the clientKey for a single upload), then obtain an
 * authenticated request builder and set the method, URL and body. The request is then prepared and
 * the API maps the response through a factory. A failure while getting the URL or the builder
 * returns that Err at once, before any request is made. Optional project lock and order token
 * values travel as a lockId header and an orderId field.
 */
package de.brilaro.cewe.cmp2.photos.upload;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.NoneReponseFactory;
import de.brilaro.core.json.JSONObject;
import de.brilaro.core.log.Log;
import de.brilaro.httpclient.HTTPBody;
import de.brilaro.httpclient.HTTPRequest;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import java.util.List;

import javax.annotation.Nonnull;

import std.Err;
import std.None;
import std.Result;

public class PhotosUploadEndpoint extends APIEndpoint {

    public PhotosUploadEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String... segments) {
        super(api, parent, segments);
    }

    /**
     * Get all partial uploads
     *
     * @return a list of all partial uploads
     */
    public Result<List<CMPPartialUpload>, Err> get() {
        Result<URLBuilder, Err> urlR = api.getServiceURL();
        if (urlR.hasErr()) {
            return Result.err(urlR.getErr());
        }

        URLBuilder url = urlR.get();

        // The path is appended before the URL is handed to the builder, so the prepared request
        // targets this endpoint rather than the service root.
        url.addPath(getFullPath());

        Result<HTTPRequestBuilder, Err> httpBuilderR = api.getAuthenticatedServiceRequest();
        if (httpBuilderR.hasErr()) {
            return Result.err(httpBuilderR.getErr());
        }

        HTTPRequestBuilder httpBuilder = httpBuilderR.get();
        httpBuilder.setMethod(Method.GET);

        httpBuilder.setURL(url);

        HTTPRequest request = httpBuilder.prepare();

        // The list factory expects a JSON object with a "photos" array, one entry per open upload.
        return api.getResponseObject(request, CMPPartialUpload.listFactory());
    }

    /**
     * Create a new partial upload.
     *
     * @param newUpload the configuration of the upload
     * @return the partial upload
     */
    public Result<CMPPartialUpload, Err> post(@Nonnull CMPNewUpload newUpload, String xtciToken, CMPProjectUploadInfo projectUploadInfo) {

        Result<URLBuilder, Err> urlR = api.getServiceURL();
        if (urlR.hasErr()) {
            return Result.err(urlR.getErr());
        }

        URLBuilder url = urlR.get();

        url.addPath(getFullPath());

        Result<HTTPRequestBuilder, Err> httpBuilderR = api.getAuthenticatedServiceRequest();
        if (httpBuilderR.hasErr()) {
            return Result.err(httpBuilderR.getErr());
        }

        HTTPRequestBuilder httpBuilder = httpBuilderR.get();
        httpBuilder.setMethod(Method.POST);

        httpBuilder.setURL(url);

        // Project and order data are merged into this same JSON object before it is serialized
        // into the body.
        JSONObject bodyJson = newUpload.toJSON();

        // With project info, the lock id goes in a header while the project id is added to the
        // body; without it, neither is sent.
        if (projectUploadInfo != null) {
            httpBuilder.putHeader("lockId", projectUploadInfo.getLockId());
            bodyJson.put("projectId", projectUploadInfo.getProjectId());
        }
        // The token is sent under the body key "orderId".
        if (xtciToken != null) {
            bodyJson.put("orderId", xtciToken);
        }

        HTTPBody httpBody = HTTPBody.createFromJSON(bodyJson.toString());
        httpBuilder.setBody(httpBody);
        HTTPRequest request = httpBuilder.prepare();
        Result<CMPPartialUpload, Err> createUpload = api.getResponseObject(request, CMPPartialUpload.factory());
        // On failure, the prepared body is logged to show which payload was rejected; the Err
        // result is still returned unchanged.
        if (createUpload.hasErr()) {
            Log.e(PhotosUploadEndpoint.class, String.format("PhotoPost failed - Content: %s", request.getBody().toString()));
        }

        return createUpload;
    }

    /**
     * Get information about a partial upload
     *
     * @param clientKey the clientKey used to identify the partial upload
     * @return information about the partial upload
     */
    public Result<CMPPartialUpload, Err> get(@Nonnull String clientKey) {
        Result<URLBuilder, Err> urlR = api.getServiceURL();
        if (urlR.hasErr()) {
            return Result.err(urlR.getErr());
        }

        URLBuilder url = urlR.get();

        url.addPath(getFullPath());

        // The clientKey received when the upload was created becomes the last path segment,
        // identifying the upload.
        url.addPath(clientKey);

        url.removeSeparator();

        Result<HTTPRequestBuilder, Err> httpBuilderR = api.getAuthenticatedServiceRequest();
        if (httpBuilderR.hasErr()) {
            return Result.err(httpBuilderR.getErr());
        }

        HTTPRequestBuilder httpBuilder = httpBuilderR.get();
        httpBuilder.setMethod(Method.GET);

        httpBuilder.setURL(url);

        HTTPRequest request = httpBuilder.prepare();

        return api.getResponseObject(request, CMPPartialUpload.factory());
    }

    /**
     * Upload a chunk of file to the server.
     *
     * @param clientKey   the clientKey which is received when the partial upload was created
     * @param newChunk    information about the chunk of data to upload
     * @param streamProducer a streamProducer which contains the newChunk
     * @param <T>        type of the user data
     * @return updated partial upload information
     */
    public <T> Result<CMPPartialUpload, Err> put(@Nonnull String clientKey, String xtciToken, CMPProjectUploadInfo projectUploadInfo, CMPNewChunk newChunk, HTTPBody.MultipartStreamProducer<T> streamProducer) {
        Result<URLBuilder, Err> urlR = api.getServiceURL();
        if (urlR.hasErr()) {
            return Result.err(urlR.getErr());
        }

        URLBuilder url = urlR.get();

        url.addPath(getFullPath());

        url.addPath(clientKey);

        url.removeSeparator();

        Result<HTTPRequestBuilder, Err> httpBuilderR = api.getAuthenticatedServiceRequest();
        if (httpBuilderR.hasErr()) {
            return Result.err(httpBuilderR.getErr());
        }

        HTTPRequestBuilder httpBuilder = httpBuilderR.get();
        httpBuilder.setMethod(Method.PUT);

        httpBuilder.setURL(url);

        // The chunk travels as multipart form data. It has a "data" file part streamed from
        // streamProducer, whose length is declared as newChunk's chunk size, plus a "contentType"
        // text field holding the chunk's mime type.
        HTTPBody.HTTPMultipartBuilder bodyBuilder = HTTPBody.createFormMultiPart();
        bodyBuilder.addFileStreamProducer("data",
                streamProducer,
                newChunk.getChunkSize(),
                "data",
                "application/octet-stream");
        bodyBuilder.addText("contentType", newChunk.getMimeType());

        // Unlike post, only the lock id header is taken from projectUploadInfo; the project id is
        // not sent with a chunk.
        if (projectUploadInfo != null) {
            httpBuilder.putHeader("lockId", projectUploadInfo.getLockId());

        }
        // The order token is added as a form field here, since this body is multipart rather than
        // JSON.
        if (xtciToken != null) {
            bodyBuilder.addText("orderId", xtciToken);
        }

        HTTPBody httpBody = bodyBuilder.finish();
        httpBuilder.setBody(httpBody);

        HTTPRequest request = httpBuilder.prepare();
        Result<CMPPartialUpload, Err> result = api.getResponseObject(request, CMPPartialUpload.factory());
        if (result.hasErr()) {
            String body = request.getBody().toString();
            // The upload's name is appended so the log identifies the image; when
            // projectUploadInfo is null, the concatenation prints "null".
            String name = projectUploadInfo != null ? projectUploadInfo.getName() : null;
            // The single-element array is passed as String.format's varargs, so it fills the one
            // %s.
            Object[] logParams = new Object[]{
                    body + " Failed Image: " + name
            };
            Log.e(PhotosUploadEndpoint.class, String.format("PhotoUpload failed - Content: %s", logParams));
        }
        return result;
    }


    /**
     * Abort the given partial upload.
     *
     * @param clientKey the clientKey which is received when the partial upload was created
     * @return an empty result
     */
    public Result<None, Err> delete(@Nonnull String clientKey) {
        Result<URLBuilder, Err> urlR = api.getServiceURL();
        if (urlR.hasErr()) {
            return Result.err(urlR.getErr());
        }

        URLBuilder url = urlR.get();

        url.addPath(getFullPath());

        url.addPath(clientKey);

        url.removeSeparator();

        Result<HTTPRequestBuilder, Err> httpBuilderR = api.getAuthenticatedServiceRequest();
        if (httpBuilderR.hasErr()) {
            return Result.err(httpBuilderR.getErr());
        }

        HTTPRequestBuilder httpBuilder = httpBuilderR.get();
        httpBuilder.setMethod(Method.DELETE);

        httpBuilder.setURL(url);

        HTTPRequest request = httpBuilder.prepare();

        // A successful abort maps to None; no upload object is built from the reply.
        return api.getResponseObject(request, NoneReponseFactory.factory());
    }
}
