/*
 * Sends a CMPXTCILogin as a JSON POST to this endpoint's path on the service URL and returns the
 * CMPSession built from the reply.
 */
package de.brilaro.cewe.cmp2.account.sso.session;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.account.session.CMPSession;
import de.brilaro.httpclient.HTTPBody;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import javax.annotation.Nonnull;

import std.Err;
import std.Result;

public class AccountSSOSessionEndpoint extends APIEndpoint
{
	public AccountSSOSessionEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String... pathSegments)
	{
		super(api, parent, pathSegments);
	}

	public Result<CMPSession, Err> post(@Nonnull CMPXTCILogin xtciLogin)
	{
		Result<URLBuilder, Err> urlResult = api.getServiceURL();
		// If no service URL is available, no request is built and its Err is passed on unchanged.
		if(urlResult.hasErr())
		{
			return Result.err(urlResult.getErr());
		}
		URLBuilder urlBuilder = urlResult.get();
		urlBuilder.addPath(getFullPath());

		HTTPRequestBuilder builder = api.getServiceRequest();
		builder.setMethod(Method.POST);
		builder.setURL(urlBuilder);
		builder.setBody(HTTPBody.createFromJSON(xtciLogin.toJSON().toString()));
		// The prepared request and CMPSession.factory() go to api.getResponseObject, and its
		// Result, whether error or session, is returned as is.
		return api.getResponseObject(builder.prepare(), CMPSession.factory());
	}
}
