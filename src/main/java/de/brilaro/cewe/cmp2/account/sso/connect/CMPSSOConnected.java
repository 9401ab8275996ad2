/*
 * Holds the connection flag from a response body that the factory parses into JSON.
 */
package de.brilaro.cewe.cmp2.account.sso.connect;

import de.brilaro.cewe.cmp2.CMPResponseFactory;
import de.brilaro.core.json.JSONObject;

import javax.annotation.Nonnull;

public class CMPSSOConnected {
	private Boolean connected;

	public CMPSSOConnected(JSONObject data) {
		// The flag is boxed, so a body without "connected" gives null and callers can tell an
		// unknown state apart from false.
		this.connected = data.has("connected") ? Boolean.valueOf(data.getBoolean("connected")) : null;
	}

	@Nonnull
	public static CMPResponseFactory<CMPSSOConnected> factory() {
		return json -> new CMPSSOConnected(new JSONObject(json));
	}

	public Boolean getConnected() {
		return this.connected;
	}

}
