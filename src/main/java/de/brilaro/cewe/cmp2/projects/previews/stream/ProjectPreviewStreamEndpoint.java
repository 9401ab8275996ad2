/*
 * Streams a project preview from the service. get resolves the service base URL, appends this
 * endpoint's full path, takes an authenticated request from the API, and issues a GET whose
 * response body is handed as an InputStream to the caller's function. An Err from URL lookup or
 * from authentication is returned at once, so no request is sent.
 */
package de.brilaro.cewe.cmp2.projects.previews.stream;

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

public class ProjectPreviewStreamEndpoint extends APIEndpoint {

	public ProjectPreviewStreamEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String... path) {
		super(api, parent, path);
	}

	public <Res> Result<Res, Err> get(@Nonnull ExceptionalFunction<Result<Res, Err>, InputStream, IOException> function){
		Result<URLBuilder, Err> urlRes = api.getServiceURL();
		if (urlRes.hasErr()) {
			return Result.err(urlRes.getErr());
		}

		URLBuilder urlBuilder = urlRes.get();
		urlBuilder.addPath(getFullPath());

		Result<HTTPRequestBuilder, Err> requestResult = api.getAuthenticatedServiceRequest(false);
		if (requestResult.hasErr()) {
			return Result.err(requestResult.getErr());
		}

		HTTPRequestBuilder requestBuilder = requestResult.get();
		requestBuilder.setMethod(Method.GET);
		requestBuilder.setURL(urlBuilder);

		return api.getResponseObject(requestBuilder.prepare(), function);
	}

}
