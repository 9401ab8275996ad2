/*
 * Requests a password reset for a login by POSTing a JSON object with a single login key to this
 * endpoint's path on the service URL. Success carries no value.
 */
package de.brilaro.cewe.cmp2.account.user.resetPassword;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.NoneReponseFactory;
import de.brilaro.core.json.JSONObject;
import de.brilaro.httpclient.HTTPBody;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import javax.annotation.Nonnull;

import std.Err;
import std.None;
import std.Result;

public class ResetPasswordEndpoint extends APIEndpoint
{
	public ResetPasswordEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String... pathSegments)
	{
		super(api, parent, pathSegments);
	}

	public Result<None, Err> post(@Nonnull String login)
	{
		Result<URLBuilder, Err> urlResult = api.getServiceURL();
		// If there is no service URL, nothing is sent and its Err is returned unchanged.
		if(urlResult.hasErr())
		{
			return Result.err(urlResult.getErr());
		}
		URLBuilder urlBuilder = urlResult.get();
		urlBuilder.addPath(getFullPath());

		HTTPRequestBuilder requestBuilder = api.getServiceRequest();
		requestBuilder.setMethod(Method.POST);
		requestBuilder.setURL(urlBuilder);

		JSONObject jsonObject = new JSONObject();
		// Only the login goes into the body, and it is not checked for null or emptiness here.
		jsonObject.put("login", login);

		requestBuilder.setBody(HTTPBody.createFromJSON(jsonObject.toString()));

		// With NoneReponseFactory a success carries None, so callers learn only whether the call
		// failed.
		return api.getResponseObject(requestBuilder.prepare(), NoneReponseFactory.factory());
	}
}
