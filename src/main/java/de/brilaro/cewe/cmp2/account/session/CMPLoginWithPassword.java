package de.brilaro.cewe.cmp2.account.session;

import de.brilaro.core.json.JSONObject;

import javax.annotation.Nonnull;

/**
 * Logs in with login name and password for a device; with createRefreshToken the answer carries a
 * refresh token for later logins without the password.
 */
public class CMPLoginWithPassword implements CMPLogin {

    @Nonnull
    private final String login;
    @Nonnull
    private final String deviceName;
    @Nonnull
    private final String password;
    private final boolean createRefreshToken;

    public CMPLoginWithPassword(@Nonnull String login, @Nonnull String deviceName, @Nonnull String password, boolean createRefreshToken) {
        this.login = login;
        this.deviceName = deviceName;
        this.password = password;
        this.createRefreshToken = createRefreshToken;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put("login", login);
        json.put("password", password);
        json.put("deviceName", deviceName);
        json.put("createRefreshToken", createRefreshToken);
        return json;
    }
}
