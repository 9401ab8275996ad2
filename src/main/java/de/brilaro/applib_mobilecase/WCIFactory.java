package de.brilaro.applib_mobilecase;

import android.content.Context;

import de.brilaro.cewe.wci.WCI;

/**
 * Makes the client of the phone case service. The service's base URL comes from the system
 * property wci.url, else the local default.
 */
public class WCIFactory {

	/**
	 * System property that names the phone case service's base URL.
	 */
	public static final String PROPERTY_URL = "wci.url";
	public static final String DEFAULT_URL = "http://localhost:8185/wci";

	/**
	 * @param ctx the caller's context; the service's answers are cached in the HTTP cache that
	 *            applib_mobilecase.setup prepares under the app's cache directory
	 */
	public static WCI createWCI(Context ctx) {
		return new WCI(System.getProperty(PROPERTY_URL, DEFAULT_URL));
	}
}
