/*
 * Fetches formatted texts of a given kind without authentication. get puts the chosen Type's wire
 * value and the locale into the query, sends a GET and builds a CMPFormattedText through a factory
 * that is given the same Type.
 */
package de.brilaro.cewe.cmp2.textResources.formattedTexts;

import de.brilaro.cewe.cmp2.API;
import de.brilaro.cewe.cmp2.APIEndpoint;
import de.brilaro.httpclient.HTTPRequestBuilder;
import de.brilaro.httpclient.Method;
import de.brilaro.httpclient.URLBuilder;

import javax.annotation.Nonnull;

import std.Err;
import std.Result;

public class FormattedTextsEndpoint extends APIEndpoint {

	public enum Type {
		TermsAndConditions("termsAndConditions"),
		PrivacyPolicy("privacyPolicy"),
		PrivacyPolicyMobile("privacyPolicyMobile"),


		Imprint("imprint");

		@Nonnull
		private String value;

		Type(@Nonnull String value) {
			this.value = value;
		}

		@Nonnull
		public String getValue() {
			return value;
		}

		/**
		 * Maps a wire value back to its constant by a linear, case-sensitive scan; null input or
		 * no match gives null, so "imprint" yields Imprint but "Imprint" yields null.
		 */
		public static Type fromValue(String type) {
			if (type == null) {
				return null;
			}

			for (Type searchObject : Type.values()) {
				if (searchObject.getValue()
						.equals(type)) {
					return searchObject;
				}
			}
			return null;
		}
	}

	public FormattedTextsEndpoint(@Nonnull API api, APIEndpoint parent, @Nonnull String... path) {
		super(api, parent, path);
	}

	/**
	 * @param type   the kind of text to fetch
	 * @param locale the requested locale
	 * @return a FormattedText object filled with text in the requested locale
	 */
	public Result<CMPFormattedText, Err> get(@Nonnull Type type, String locale) {
		Result<URLBuilder, Err> urlRes = api.getServiceURL();
		if (urlRes.hasErr()) {
			return Result.err(urlRes.getErr());
		}

		URLBuilder urlBuilder = urlRes.get();
		urlBuilder.addPath(getFullPath());
		urlBuilder.addQuery("type", type.getValue());
		urlBuilder.addQuery("locale", locale);

		// A plain service request is used, so unlike the redirect and preview endpoints no
		// authentication step can fail here; the only early Err comes from URL lookup.
		HTTPRequestBuilder request = api.getServiceRequest();
		request.setMethod(Method.GET);
		request.setURL(urlBuilder);

		return api.getResponseObject(request.prepare(), CMPFormattedText.factory(type));
	}
}
