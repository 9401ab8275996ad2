/*
 * Lists, fetches, deletes and uploads a project's files through this endpoint's path under the
 * service URL, and hands out the child endpoint for a file's content. Every request method follows
 * the same order: get the service URL and append the full path, get an authenticated request
 * builder, set the method and URL, then pass the prepared request and a response factory to the
 * API. The first step that returns an error ends the call with that error. Delete and upload also
 * send the caller's lockId as a header.
 */
package de.brilaro.cewe.cmp2.projects.files;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.NoneReponseFactory;
import de.brilaro.cewe.cmp2.projects.files.content.ProjectFileContentEndpoint;
import de.brilaro.core.log.Log;
import de.brilaro.core.text.UtilText;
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

/**
 * The file endpoint allows the usage of the projects file API.<br>
 * The user does not have direct access to the files that currently belong to a project; instead a REST endpoint exists
 * that will allow the creation of
 * new files and the download of previously uploaded files.
 */
public class ProjectFilesEndpoint extends APIEndpoint {

    public ProjectFilesEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String... path) {
        super(api, parent, path);
    }

    /**
     * list all files that belong to a project
     *
     * @return a list containing all files that are associated with this project
     */
    public Result<List<CMPFile>, Err> get() {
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
        req.setMethod(Method.GET);
        req.setURL(url);

        // The list factory reads the "files" array of the response body into CMPFile objects.
        return this.api.getResponseObject(req.prepare(), CMPFile.listFactory());
    }

    /**
     * get a single file by it's id
     *
     * @param id id of the file we want to get
     * @return file object
     */
    public Result<CMPFile, Err> get(@Nonnull String id) {
        Result<URLBuilder, Err> urlResult = api.getServiceURL();
        if (urlResult.hasErr()) {
            return Result.err(urlResult.getErr());
        }
        URLBuilder url = urlResult.get();
        url.addPath(this.getFullPath());
        // The file id becomes one more path segment after this endpoint's path, and
        // removeSeparator is applied only after that.
        url.addPath(id);
        url.removeSeparator();

        Result<HTTPRequestBuilder, Err> requestResult = this.api.getAuthenticatedServiceRequest();
        if (requestResult.hasErr()) {
            return Result.err(requestResult.getErr());
        }

        HTTPRequestBuilder req = requestResult.get();
        req.setMethod(Method.GET);
        req.setURL(url);

        return this.api.getResponseObject(req.prepare(), CMPFile.factory());
    }


    /**
     * Deletes several files in one request by joining the ids with commas into a single "ids"
     * query parameter, so ["a","b"] becomes ids=a,b. The response is read with the None factory,
     * so success carries no data.
     */
    public Result<None, Err> delete(@Nonnull String lockId, @Nonnull List<String> ids) {
        Result<URLBuilder, Err> urlResult = api.getServiceURL();
        if (urlResult.hasErr()) {
            return Result.err(urlResult.getErr());
        }
        URLBuilder url = urlResult.get();
        url.addPath(this.getFullPath());
        url.addQuery("ids", UtilText.join(ids, ','));

        Result<HTTPRequestBuilder, Err> requestResult = this.api.getAuthenticatedServiceRequest();
        if (requestResult.hasErr()) {
            return Result.err(requestResult.getErr());
        }

        HTTPRequestBuilder req = requestResult.get();
        req.setMethod(Method.DELETE);
        req.setURL(url);
        req.putHeader("lockId", lockId);

        return this.api.getResponseObject(req.prepare(), NoneReponseFactory.factory());
    }

    /**
     * Uploads one file as a multipart form: the producer's stream goes into the "file" part,
     * followed by text fields for title, content type, format and version.
     */
    public <T> Result<CMPFile, Err> post(@Nonnull String lockId, @Nonnull CMPNewFile newFile,
                                         HTTPBody.MultipartStreamProducer<T> fileProducer, String replacerId) {
        Result<URLBuilder, Err> urlResult = api.getServiceURL();
        if (urlResult.hasErr()) {
            return Result.err(urlResult.getErr());
        }
        URLBuilder url = urlResult.get();
        url.addPath(this.getFullPath());

        Result<HTTPRequestBuilder, Err> requestResult = api.getAuthenticatedServiceRequest();
        if (requestResult.hasErr()) {
            return Result.err(requestResult.getErr());
        }
        HTTPRequestBuilder requestBuilder = requestResult.get();
        requestBuilder.setMethod(Method.POST);
        requestBuilder.setURL(url);
        requestBuilder.putHeader("lockId", lockId);

        // build multipart
        HTTPBody.HTTPMultipartBuilder multipart = HTTPBody.createFormMultiPart();

        // The size sent with the stream comes from newFile, not from the stream. The title doubles
        // as the part's file name.
        multipart.addFileStreamProducer("file", fileProducer, newFile.getSize(), newFile.getTitle(),
                "application/octet-stream");
        multipart.addText("title", newFile.getTitle());
        // When newFile has no content type, the text field falls back to application/octet-stream,
        // the same type the file part uses.
        multipart.addText("contentType", newFile.getContentType() != null ? newFile.getContentType() : "application/octet-stream");
        multipart.addText("format", newFile.getFormat());
        multipart.addText("version", newFile.getVersion());
        // A non-null replacerId is sent under the "orderId" field name; with null the field is
        // left out.
        if (replacerId != null) {
            multipart.addText("orderId", replacerId);
        }

        requestBuilder.setBody(multipart.finish());

        // The prepared request is kept in a variable so that its body can be logged if the upload
        // fails.
        HTTPRequest req = requestBuilder.prepare();
        Result<CMPFile, Err> res = api.getResponseObject(req, CMPFile.factory());

        if (res.hasErr()) {
            // On failure the body's toString() is logged, and the error is still returned to the
            // caller unchanged.
            Log.e(ProjectFilesEndpoint.class, String.format("FileUpload failed - Content: %s", req.getBody().toString()));
        }
        return res;
    }

    /**
     * Builds a child endpoint whose path is this endpoint's path plus the file id and "content";
     * no request is sent here.
     */
    public ProjectFileContentEndpoint content(@Nonnull String fileid){
        return new ProjectFileContentEndpoint(api, this, fileid , "content");
    }
}
