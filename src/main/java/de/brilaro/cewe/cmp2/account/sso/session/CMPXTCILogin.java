package de.brilaro.cewe.cmp2.account.sso.session;

import de.brilaro.core.json.JSONObject;

import javax.annotation.Nonnull;

/**
 * Opens a cloud session for the cloud account connected with an order service session; with
 * createRefreshToken the answer carries a refresh token for the device.
 */
public class CMPXTCILogin {

    @Nonnull
    private final String xtciSession;
    @Nonnull
    private final String deviceName;
    private final boolean createRefreshToken;

    public CMPXTCILogin(@Nonnull String xtciSession, @Nonnull String deviceName, boolean createRefreshToken) {
        this.xtciSession = xtciSession;
        this.deviceName = deviceName;
        this.createRefreshToken = createRefreshToken;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put("xtciSession", xtciSession);
        json.put("deviceName", deviceName);
        json.put("createRefreshToken", createRefreshToken);
        return json;
    }
}
