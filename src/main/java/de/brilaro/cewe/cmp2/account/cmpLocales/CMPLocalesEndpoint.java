/*
 * Fetches the locale list with one GET that carries no authentication. The service base URL is
 * extended by this endpoint's full path, sent through the API's plain service request, and the
 * reply is turned into a list of CMPLocale objects by their factory.
 */
package de.brilaro.cewe.cmp2.account.cmpLocales;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import java.util.List;

import javax.annotation.Nonnull;

import std.Err;
import std.Result;

public class CMPLocalesEndpoint extends APIEndpoint {

  public CMPLocalesEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String path) {
    super(api, parent, path);
  }

  public Result<List<CMPLocale>, Err> get() {
    // If the base URL cannot be resolved, its error is returned unchanged and no request is built.
    Result<URLBuilder, Err> result = api.getServiceURL();
    if (result.hasErr()) {
      return Result.err(result.getErr());
    }
    URLBuilder builder = result.get();
    builder.addPath(getFullPath());

    HTTPRequestBuilder request = api.getServiceRequest();
    request.setMethod(Method.GET);
    request.setURL(builder);

    return api.getResponseObject(request.prepare(), CMPLocale.factory());
  }
}
