/*
 * Reads, creates and removes the resource at this endpoint's path through three calls that share
 * one pattern. Each resolves the service base URL, appends the full path, picks a plain or
 * authenticated request builder, sets method and URL, and hands the prepared request to the API
 * with a factory for the body. Any error from the URL lookup or from getting an authenticated
 * builder is returned at once, and no request is sent.
 */
package de.brilaro.cewe.cmp2.account.sso.connect;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.NoneReponseFactory;
import de.brilaro.httpclient.HTTPBody;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import javax.annotation.Nonnull;

import std.Err;
import std.None;
import std.Result;

public class AccountSSOConnectEndpoint extends APIEndpoint {

  public AccountSSOConnectEndpoint(@Nonnull API api, APIEndpoint prefix, @Nonnull String... path) {
    super(api, prefix, path);
  }

  public Result<CMPSSOConnected, Err> get(boolean authenticated) {
    Result<URLBuilder, Err> result = api.getServiceURL();
    if (result.hasErr()) {
      return Result.err(result.getErr());
    }
    URLBuilder builder = result.get();
    builder.addPath(getFullPath());

    HTTPRequestBuilder request;
    // The caller decides whether the GET carries authentication. With true, a failure to get an
    // authenticated builder ends the call. With false, the plain service request is used, which is
    // returned directly rather than as a Result.
    if (authenticated) {
      final Result<HTTPRequestBuilder, Err> authenticatedServiceRequest = api.getAuthenticatedServiceRequest();
      if (authenticatedServiceRequest.hasErr()) {
        return Result.err(authenticatedServiceRequest.getErr());
      }
      request = authenticatedServiceRequest.get();
    } else {
      request = api.getServiceRequest();
    }
    request.setMethod(Method.GET);
    request.setURL(builder);

    return api.getResponseObject(request.prepare(), CMPSSOConnected.factory());
  }

  /**
   * Sent on the plain service request with the login, serialized by toJSON, as its body. A
   * successful response maps to None, so nothing is returned to the caller.
   */
  public Result<None, Err> post(@Nonnull CMPSSOLogin login) {
    Result<URLBuilder, Err> result = api.getServiceURL();
    if (result.hasErr()) {
      return Result.err(result.getErr());
    }
    URLBuilder builder = result.get();
    builder.addPath(getFullPath());

    HTTPRequestBuilder request = api.getServiceRequest();
    request.setMethod(Method.POST);
    request.setURL(builder);
    request.setBody(HTTPBody.createFromJSON(login.toJSON().toString()));

    return api.getResponseObject(request.prepare(), NoneReponseFactory.factory());
  }

  /**
   * Sends no body and always needs an authenticated request. Unlike the session delete, it adds no
   * query parameters.
   */
  public Result<None, Err> delete() {
    Result<URLBuilder, Err> result = api.getServiceURL();
    if (result.hasErr()) {
      return Result.err(result.getErr());
    }
    URLBuilder builder = result.get();
    builder.addPath(getFullPath());

    final Result<HTTPRequestBuilder, Err> authenticatedServiceRequest = api.getAuthenticatedServiceRequest();
    if (authenticatedServiceRequest.hasErr()) {
      return Result.err(authenticatedServiceRequest.getErr());
    }
    HTTPRequestBuilder request = authenticatedServiceRequest.get();
    request.setMethod(Method.DELETE);
    request.setURL(builder);

    return api.getResponseObject(request.prepare(), NoneReponseFactory.factory());
  }
}
