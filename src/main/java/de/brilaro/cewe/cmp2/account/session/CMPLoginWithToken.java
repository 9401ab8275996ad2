package de.brilaro.cewe.cmp2.account.session;

import de.brilaro.core.json.JSONObject;

import javax.annotation.Nonnull;

/**
 * Logs in again with the refresh token that an earlier password login of the user gave the device.
 */
public class CMPLoginWithToken implements CMPLogin {

    @Nonnull
    private final String login;
    @Nonnull
    private final String deviceName;
    @Nonnull
    private final String refreshTokenId;

    public CMPLoginWithToken(@Nonnull String login, @Nonnull String deviceName, @Nonnull String refreshTokenId) {
        this.login = login;
        this.deviceName = deviceName;
        this.refreshTokenId = refreshTokenId;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put("login", login);
        json.put("deviceName", deviceName);
        json.put("refreshToken", refreshTokenId);
        return json;
    }
}
