/*
 * Opens and closes sessions at this endpoint's path. post sends the login as JSON on a plain
 * request and parses the reply into a CMPSession through its factory. delete needs an
 * authenticated request and expects no content back. In both, an error from resolving the service
 * URL is returned before any request is built.
 */
package de.brilaro.cewe.cmp2.account.session;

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

public class SessionEndpoint extends APIEndpoint {

  public SessionEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String path) {
    super(api, parent, path);
  }

  /**
   * No authentication is attached, because this call is the one that produces a session. The
   * login, serialized by toJSON, becomes the JSON body.
   */
  public Result<CMPSession, Err> post(@Nonnull CMPLogin login) {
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

    return api.getResponseObject(request.prepare(), CMPSession.factory());
  }

  public Result<None, Err> delete() {
    // The no-argument form passes true, so delete() sets the invalidateRefreshToken query to true.
    return delete(true);
  }

  public Result<None, Err> delete(boolean invalidateRefreshToken) {

    Result<URLBuilder, Err> result = api.getServiceURL();
    if (result.hasErr()) {
      return Result.err(result.getErr());
    }
    URLBuilder builder = result.get();
    builder.addPath(getFullPath());
    // The URL, query included, is complete before credentials are requested. A credentials error
    // therefore discards it without sending anything.
    builder.addQuery("invalidateRefreshToken", invalidateRefreshToken);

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
