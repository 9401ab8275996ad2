/*
 * Treats events as albums. It shares the album parsing and request flow but adds a
 * hideProjectExclusiveEvents query parameter to every request. The inherited no-flag get methods
 * are overridden to pass true. Callers who want project-exclusive events too must use the
 * overloads with the flag. allPhotos is narrowed to return the event-specific child endpoint.
 */
package de.brilaro.cewe.cmp2.photoEvents;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.photoAlbums.CMPAlbum;
import de.brilaro.cewe.cmp2.photoAlbums.PhotoAlbumsEndpoint;
import de.brilaro.cewe.cmp2.photoEvents.allPhotos.EventAllPhotosEndpoint;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import java.util.List;

import javax.annotation.Nonnull;

import std.Err;
import std.Result;

public class PhotoEventsEndpoint extends PhotoAlbumsEndpoint {

    /**
     * The covariant return lets callers get an EventAllPhotosEndpoint without a cast.
     */
    @Override
    public EventAllPhotosEndpoint allPhotos(@Nonnull String id) {
        return new EventAllPhotosEndpoint(api, this, id, "allPhotos");
    }

    public PhotoEventsEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String slug) {
        super(api, parent, slug);
    }

    /**
     * Hides project-exclusive events by default.
     */
    @Override
    public Result<List<CMPAlbum>, Err> get() {
        return get(true);
    }

    public Result<List<CMPAlbum>, Err> get(boolean hideProjectExclusiveEvents) {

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

        // The query is added before the URL is set on the builder, so the request carries it.
        url.addQuery("hideProjectExclusiveEvents", hideProjectExclusiveEvents);

        requestBuilder.setMethod(Method.GET);
        requestBuilder.setURL(url);

        // The same listFactory is used, so events with no photos are dropped as well.
        return api.getResponseObject(requestBuilder.prepare(), CMPAlbum.listFactory());

    }


    @Override
    public Result<CMPAlbum, Err> get(@Nonnull String albumId) {
        return get(albumId, true);
    }

    /**
     * The single-event request carries the same flag. It is appended after the id segment.
     */
    public Result<CMPAlbum, Err> get(@Nonnull String albumId, boolean hideProjectExclusiveEvents) {
        Result<URLBuilder, Err> urlResult = api.getServiceURL();
        if (urlResult.hasErr()) {
            return Result.err(urlResult.getErr());
        }
        URLBuilder url = urlResult.get();
        url.addPath(getFullPath());
        url.addPath(albumId);
        url.addQuery("hideProjectExclusiveEvents", hideProjectExclusiveEvents);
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
