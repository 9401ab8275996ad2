/*
 * Holds a user's login, password and contact e-mail as wrapped strings. A subclass fills login and
 * e-mail from an answer's JSON through readUser, while the password is only set through setPwd.
 */
package de.brilaro.cewe.xtci.model;

import org.json.JSONObject;

/**
 * A user's credentials at the order service: login name, password and contact e-mail.
 */
public class User {

    private InnerElementString mLogin;
    private InnerElementString mPwd;
    private InnerElementString mContactEmail;

    /**
     * The password is left untouched, so it keeps whatever was set before, or null on a fresh
     * object.
     */
    protected void readUser(JSONObject json) {
        mLogin = InnerElementString.opt(json, "login");
        mContactEmail = InnerElementString.opt(json, "contactEmail");
    }

    public InnerElementString getLogin() {
        return mLogin;
    }

    public void setLogin(InnerElementString login) {
        mLogin = login;
    }

    public InnerElementString getPwd() {
        return mPwd;
    }

    public void setPwd(InnerElementString pwd) {
        mPwd = pwd;
    }

    public InnerElementString getContactEmail() {
        return mContactEmail;
    }

    public void setContactEmail(InnerElementString contactEmail) {
        mContactEmail = contactEmail;
    }
}
