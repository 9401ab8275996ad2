/*
 * Exposes the photos branch of the service API as an endpoint node, with child endpoints for
 * listing, sync and upload. Each child is created with this node as its parent, so its path
 * extends this one's full path. Both get methods follow the same order. They take the service URL,
 * append this path and the item, obtain an authenticated request, set GET, and hand the prepared
 * request plus a parser to api.getResponseObject. A failure while building the URL or the request
 * is returned at once as an Err.
 */
package de.brilaro.cewe.cmp2.photos;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.photos.all.AllPhotosEndpoint;
import de.brilaro.cewe.cmp2.photos.sync.SyncEndpoint;
import de.brilaro.cewe.cmp2.photos.upload.PhotosUploadEndpoint;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import java.io.IOException;
import java.io.InputStream;

import javax.annotation.Nonnull;

import std.Err;
import std.ExceptionalFunction;
import std.Result;

public class PhotosEndpoint extends APIEndpoint {

	public PhotosEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String uri) {
		super(api, parent, uri);
	}
	/**
	 * Named sizes for the "size" query. value is the string sent to the service and size its pixel
	 * edge. Entries without a fixed edge (the minHeight variants and download) use -1. For
	 * example, SizeSd sends "sd" with 640.
	 */
	public static enum PhotoSize{
		Size100("100",100),
		Size300("300",300),
		Size720("720",720),
		Size1000("1000",1000),
		Size1280("1280",1280),
		Size2000("2000",2000),
		SizeMinHeight100("minHeight100",-1),
		SizeMinHeight300("minHeight300",-1),
		SizeSd("sd",640),
		SizeHd("hd",1280),
		SizeFhd("fhd",1920),
		SizeDownload("download",-1);
		
		private String value;
		private int size;
		
		private PhotoSize(String value, int size){
			this.value = value;
			this.size = size;
		}
		public String getValue(){
			return value;
		}
		public int getSize(){
			return size;
		}
		/**
		 * True for every entry except the ones marked -1.
		 */
		public boolean hasFixedSize(){
			return size >= 0;
		}
	}
	
	/**
	 * Field initializers run after the superclass constructor, so api and this are already set
	 * when the children are built.
	 */
	public final AllPhotosEndpoint all = new AllPhotosEndpoint(api, this, "all");
	public final SyncEndpoint sync = new SyncEndpoint(api, this, "sync");
	public final PhotosUploadEndpoint upload = new PhotosUploadEndpoint(api, this, "upload");

	
	
	/**
	 * Fetches one record's metadata. The response is parsed by CMPPhoto.factory(), so a body that
	 * is not a single photo object fails there.
	 */
	public Result<CMPPhoto,Err> get(@Nonnull String id){
		Result<URLBuilder,Err> urlResult = api.getServiceURL();
		if(urlResult.hasErr()){return Result.err(urlResult.getErr());}
		URLBuilder url = urlResult.get();
		url.addPath(getFullPath());
        url.addPath(id);

        Result<HTTPRequestBuilder,Err> requestResult = api.getAuthenticatedServiceRequest();
        if(requestResult.hasErr()){
            return Result.err(requestResult.getErr());
        }
        HTTPRequestBuilder requestBuilder = requestResult.get();
        requestBuilder.setMethod(Method.GET);
        requestBuilder.setURL(url);

        return api.getResponseObject(requestBuilder.prepare(), CMPPhoto.factory());
    }

    /**
     * Downloads a photo's binary content. The response stream is passed to inputStreamDeployer,
     * which builds the caller's result, so the caller decides how the stream is consumed.
     */
    public <Res> Result<Res,Err> get(@Nonnull String photoId, @Nonnull String extension, @Nonnull PhotoSize size, @Nonnull ExceptionalFunction<Result<Res,Err>,InputStream,IOException> inputStreamDeployer){
		Result<URLBuilder,Err> urlResult = api.getServiceURL();
		if(urlResult.hasErr()){return Result.err(urlResult.getErr());}
		
		URLBuilder url = urlResult.get();
		url.addPath(getFullPath());
        // The id and extension form one path segment: "abc" and "jpg" give "abc.jpg".
        url.addPath(photoId + "." + extension);
        url.removeSeparator();

        if(size.getValue() != null){
            url.addQuery("size", size.getValue());
        }

        Result<HTTPRequestBuilder,Err> requestResult = api.getAuthenticatedServiceRequest(false);
        if(requestResult.hasErr()){
            return Result.err(requestResult.getErr());
        }
        HTTPRequestBuilder requestBuilder = requestResult.get();
        requestBuilder.setMethod(Method.GET);
        requestBuilder.setURL(url);

        return api.getResponseObject(requestBuilder.prepare(), inputStreamDeployer);

    }
}
