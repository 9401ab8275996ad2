/*
 * Registers the user described by a CMPNewUser through a POST and yields the resulting CMPSession.
 * It also exposes a child endpoint for password resets under the segment resetPassword.
 */
package de.brilaro.cewe.cmp2.account.user;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.cewe.cmp2.account.session.CMPSession;
import de.brilaro.cewe.cmp2.account.user.resetPassword.ResetPasswordEndpoint;
import de.brilaro.httpclient.HTTPBody;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import javax.annotation.Nonnull;

import std.Err;
import std.Result;

/**
 * Creates a new CMP user.
 */
public class UserEndpoint extends APIEndpoint
{
	/**
	 * Created during construction with this endpoint as its parent.
	 */
	public final ResetPasswordEndpoint resetPassword = new ResetPasswordEndpoint(api, this, "resetPassword");

	public UserEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String pathSegment)
	{
		super(api, parent, pathSegment);
	}

	public Result<CMPSession, Err> post(@Nonnull CMPNewUser user)
	{
		Result<URLBuilder, Err> urlBuilderResult = api.getServiceURL();
		// If there is no service URL, no request is built and the Err is returned unchanged.
		if(urlBuilderResult.hasErr())
		{
			return Result.err(urlBuilderResult.getErr());
		}
		URLBuilder urlBuilder = urlBuilderResult.get();

		urlBuilder.addPath(getFullPath());

		HTTPRequestBuilder requestBuilder = api.getServiceRequest();
		requestBuilder.setMethod(Method.POST);
		requestBuilder.setURL(urlBuilder);
		// The body is the whole CMPNewUser JSON, password included, with createUploadOnlySession
		// set to true.
		requestBuilder.setBody(HTTPBody.createFromJSON(user.toJSON().toString()));

		return api.getResponseObject(requestBuilder.prepare(), CMPSession.factory());
	}

}
