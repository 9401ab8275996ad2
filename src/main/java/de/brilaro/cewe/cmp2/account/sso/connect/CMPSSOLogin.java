package de.brilaro.cewe.cmp2.account.sso.connect;

import de.brilaro.core.json.JSONObject;

import javax.annotation.Nonnull;

/**
 * Connects a cloud account (login and password) with the user's session at the order service, so
 * that later order sessions log into the cloud without a password.
 */
public class CMPSSOLogin {

    @Nonnull
    private final String login;
    @Nonnull
    private final String password;
    @Nonnull
    private final String xtciSession;

    public CMPSSOLogin(@Nonnull String login, @Nonnull String password, @Nonnull String xtciSession) {
        this.login = login;
        this.password = password;
        this.xtciSession = xtciSession;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put("login", login);
        json.put("password", password);
        json.put("xtciSession", xtciSession);
        return json;
    }
}
