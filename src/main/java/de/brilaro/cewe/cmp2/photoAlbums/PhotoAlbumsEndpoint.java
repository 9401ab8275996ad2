/*
 * Issues authenticated GET requests for albums and parses the responses through CMPAlbum's
 * factories. Each request starts from the service URL, appends this endpoint's full path and, for
 * a single album, its id. It then attaches the URL to an authenticated request builder. A failure
 * to obtain the URL or the request is returned at once as an error, with no request sent.
 */
package de.brilaro.cewe.cmp2.photoAlbums;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.photoAlbums.allPhotos.AlbumAllPhotosEndpoint;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import java.util.List;

import javax.annotation.Nonnull;

import std.Err;
import std.Result;

public class PhotoAlbumsEndpoint extends APIEndpoint {

    /**
     * Creates a child endpoint whose slug segments are the given value followed by "allPhotos".
     */
    public AlbumAllPhotosEndpoint allPhotos(@Nonnull String slug) {
        return new AlbumAllPhotosEndpoint(api, this, slug, "allPhotos");
    }

    public PhotoAlbumsEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String slug) {
        super(api, parent, slug);
    }

    /**
     * Returns the album list, minus albums without photos, as filtered by listFactory.
     */
    public Result<List<CMPAlbum>, Err> get() {

        Result<URLBuilder, Err> urlResult = api.getServiceURL();
        if (urlResult.hasErr()) {
            return Result.err(urlResult.getErr());
        }
        URLBuilder url = urlResult.get();
        url.addPath(getFullPath());
        Result<HTTPRequestBuilder, Err> requestResult = api.getAuthenticatedServiceRequest();
        if (requestResult.hasErr()) {
            return Result.err(requestResult.getErr());
        }

        HTTPRequestBuilder requestBuilder = requestResult.get();
        requestBuilder.setMethod(Method.GET);
        requestBuilder.setURL(url);

        return api.getResponseObject(requestBuilder.prepare(), CMPAlbum.listFactory());

    }

    /**
     * The album id becomes one more path segment after this endpoint's path.
     */
    public Result<CMPAlbum, Err> get(@Nonnull String albumId) {
        Result<URLBuilder, Err> urlResult = api.getServiceURL();
        if (urlResult.hasErr()) {
            return Result.err(urlResult.getErr());
        }
        URLBuilder url = urlResult.get();
        url.addPath(getFullPath());
        url.addPath(albumId);
        Result<HTTPRequestBuilder, Err> requestResult = api.getAuthenticatedServiceRequest();
        if (requestResult.hasErr()) {
            return Result.err(requestResult.getErr());
        }

        HTTPRequestBuilder requestBuilder = requestResult.get();
        requestBuilder.setMethod(Method.GET);
        requestBuilder.setURL(url);

        return api.getResponseObject(requestBuilder.prepare(), CMPAlbum.factory());
    }

}
