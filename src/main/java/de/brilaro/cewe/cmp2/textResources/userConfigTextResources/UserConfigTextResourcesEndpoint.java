/*
 * Loads salutation text resources for a locale. get appends the segment salutation to this
 * endpoint's full path, adds the locale as a query parameter and sends an unauthenticated GET,
 * parsing the reply into a list of CMPTextResourceSalutation.
 */
package de.brilaro.cewe.cmp2.textResources.userConfigTextResources;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import java.util.List;

import javax.annotation.Nonnull;

import std.Err;
import std.Result;

public class UserConfigTextResourcesEndpoint extends APIEndpoint {

	private static final String SALUTATION = "salutation";
	private static final String AUTOUPLOAD = "autoupload";

	public UserConfigTextResourcesEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String path) {
		super(api, parent, path);
	}

	/**
	 * @param locale the requested locale, e.g. de-DE
	 * @return the salutation text resources for the given locale
	 */
	public Result<List<CMPTextResourceSalutation>, Err> get(String locale) {
		// A failed service URL lookup is the only early return; the locale string goes into the
		// query as given, so de-DE becomes locale=de-DE.
		Result<URLBuilder, Err> urlRes = api.getServiceURL();
		if (urlRes.hasErr()) {
			return Result.err(urlRes.getErr());
		}

		URLBuilder urlBuilder = urlRes.get();
		urlBuilder.addPath(getFullPath());
		urlBuilder.addPath(SALUTATION);
		urlBuilder.addQuery("locale", locale);

		HTTPRequestBuilder request = api.getServiceRequest();
		request.setMethod(Method.GET);
		request.setURL(urlBuilder);

		return api.getResponseObject(request.prepare(), CMPTextResourceSalutation.factory());
	}

}
