/*
 * Asks the service for a redirect URL of a chosen kind and parses the reply into a CMPUrl. The
 * query always carries client=webapp plus the kind's wire value, so Start sends type=start.
 */
package de.brilaro.cewe.cmp2.system.redirect;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import javax.annotation.Nonnull;

import std.Err;
import std.Result;

public class RedirectEndpoint extends APIEndpoint {

	public enum RedirectType {
		Storage("storage"),
		Register("register"),
		Start("start");

		private String value;

		RedirectType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/**
		 * Register is the only kind fetched without authentication; the default branch is reached
		 * only if a constant is added without a case here.
		 */
		public boolean authenticationRequired() {
			switch(this){
				case Register:
					return false;
				case Storage:
				case Start:
					return true;
				default:
					throw new RuntimeException("No implementation for "+this);
			}
		}
	}

	public RedirectEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String... path) {
		super(api, parent, path);
	}

	public Result<CMPUrl, Err> get(RedirectType type) {
		Result<URLBuilder, Err> urlRes = api.getServiceURL();
		if (urlRes.hasErr()) {
			return Result.err(urlRes.getErr());
		}

		URLBuilder urlBuilder = urlRes.get();
		urlBuilder.addPath(getFullPath());
		urlBuilder.addQuery("client", "webapp");
		urlBuilder.addQuery("type", type.getValue());

		HTTPRequestBuilder requestBuilder;

		// Authenticated kinds return the Err from getAuthenticatedServiceRequest early and send
		// nothing; Register uses a plain service request instead.
		if (type.authenticationRequired()) {
			Result<HTTPRequestBuilder, Err> requestResult = api.getAuthenticatedServiceRequest();
			if (requestResult.hasErr()) {
				return Result.err(requestResult.getErr());
			}
			requestBuilder = requestResult.get();
		} else {
			requestBuilder = api.getServiceRequest();
		}

		requestBuilder.setMethod(Method.GET);
		requestBuilder.setURL(urlBuilder);

		return api.getResponseObject(requestBuilder.prepare(), CMPUrl.factory());
	}

}
