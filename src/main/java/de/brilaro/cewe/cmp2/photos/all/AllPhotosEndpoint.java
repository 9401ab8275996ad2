/*
 * Lists all photos of the account in a single GET on this endpoint's path. The showHidden flag is
 * passed as a query parameter. The JSON reply is parsed with CMPPhoto.listFactory() into CMPPhoto
 * objects. Errors from building the URL or the authenticated request are returned before any
 * request is sent.
 */
package de.brilaro.cewe.cmp2.photos.all;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.photos.CMPPhoto;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import java.util.List;

import javax.annotation.Nonnull;

import std.Err;
import std.Result;

public class AllPhotosEndpoint extends APIEndpoint {

    public AllPhotosEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String... uri) {
        super(api, parent, uri);
    }

    /**
     * Defaults to showHidden=false.
     */
    public Result<List<CMPPhoto>, Err> get(){
        return get(false);
    }

    public Result<List<CMPPhoto>, Err> get(boolean showHidden) {
        Result<URLBuilder, Err> urlResult = api.getServiceURL();
        if (urlResult.hasErr()) {
            return Result.err(urlResult.getErr());
        }

        URLBuilder urlBuilder = urlResult.get();
        urlBuilder.addPath(getFullPath());
        urlBuilder.addQuery("showHidden", showHidden);

        Result<HTTPRequestBuilder, Err> requestResult = api.getAuthenticatedServiceRequest();
        if (requestResult.hasErr()) {
            return Result.err(requestResult.getErr());
        }

        HTTPRequestBuilder requestBuilder = requestResult.get();
        requestBuilder.setMethod(Method.GET);
        requestBuilder.setURL(urlBuilder);

        return api.getResponseObject(requestBuilder.prepare(), CMPPhoto.listFactory());
    }



}
