package de.brilaro.cewe.cmp2.tradingPartners;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import java.util.List;

import javax.annotation.Nonnull;

import std.Err;
import std.Result;

public class TradingPartnersEndpoint extends APIEndpoint {

	public TradingPartnersEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String path) {
		super(api, parent, path);
	}

	/**
	 * Available trading partners, without inactive ones
	 *
	 * @return a list of trading partners
	 */
	public Result<List<CMPTradingPartner>, Err> get() {
		// Defaults to excluding inactive partners.
		return get(false);
	}

	/**
	 * Available trading partners
	 *
	 * @param includeInactive whether inactive trading partners are included
	 * @return a list of trading partners
	 */
	public Result<List<CMPTradingPartner>, Err> get(boolean includeInactive) {
		Result<URLBuilder, Err> urlRes = api.getServiceURL();
		if (urlRes.hasErr()) {
			return Result.err(urlRes.getErr());
		}

		URLBuilder urlBuilder = urlRes.get();
		urlBuilder.addPath(getFullPath());
		// The flag is always sent, so the query carries includeInactive=false as well as true.
		urlBuilder.addQuery("includeInactive", includeInactive);
		// Unauthenticated request. The response is parsed into a list by
		// CMPTradingPartner.factory().
		HTTPRequestBuilder request = api.getServiceRequest();
		request.setMethod(Method.GET);
		request.setURL(urlBuilder);

		return api.getResponseObject(request.prepare(), CMPTradingPartner.factory());
	}

}
