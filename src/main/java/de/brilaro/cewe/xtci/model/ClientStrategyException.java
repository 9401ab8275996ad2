/*
 * Holds one account-handling entry of the partner. fromJSON reads it field by field from a JSON
 * object, and after that it is only read or changed through plain getters and setters. All twelve
 * values are kept as text, with no checking or decoding, so a getter returns null when its key was
 * missing.
 */
package de.brilaro.cewe.xtci.model;

import org.json.JSONObject;

/**
 * A trading partner's own way of handling accounts: where its login (connect), password reset,
 * registration (user insert) and account pages are, and the encrypted client credentials for its
 * token endpoint.
 */
public class ClientStrategyException {

    /**
     * appId and appSec are stored as read; nothing in this class decrypts or checks them.
     */
    private String appId;
    private String appSec;
    /**
     * Each strategy and target is read from the key of the same name, and the two are not checked
     * against each other, so a strategy can be set while its target is null.
     */
    private String connectStrategy;
    private String connectTarget;
    private String logindataEditing;
    private String myAccountStrategy;
    private String myAccountTarget;
    private String passwordStrategy;
    private String passwordTarget;
    private String showAgbCheckbox;
    private String userinsertStrategy;
    private String userinsertTarget;

    /**
     * optString(key, null) in org.json gives null for a missing key or a JSON null, and the
     * value's text for anything else, so a number or boolean arrives in its string form. The
     * object passed in must not be null.
     */
    public static ClientStrategyException fromJSON(JSONObject json) {
        ClientStrategyException e = new ClientStrategyException();
        e.appId = json.optString("appId", null);
        e.appSec = json.optString("appSec", null);
        e.connectStrategy = json.optString("connectStrategy", null);
        e.connectTarget = json.optString("connectTarget", null);
        e.logindataEditing = json.optString("logindataEditing", null);
        e.myAccountStrategy = json.optString("myAccountStrategy", null);
        e.myAccountTarget = json.optString("myAccountTarget", null);
        e.passwordStrategy = json.optString("passwordStrategy", null);
        e.passwordTarget = json.optString("passwordTarget", null);
        // Kept as text: a JSON true is stored as the string "true", so callers must compare
        // strings to test it.
        e.showAgbCheckbox = json.optString("showAgbCheckbox", null);
        e.userinsertStrategy = json.optString("userinsertStrategy", null);
        e.userinsertTarget = json.optString("userinsertTarget", null);
        return e;
    }

    /**
     * Setters store the value unchecked, null included.
     */
    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }
    public String getAppSec() { return appSec; }
    public void setAppSec(String appSec) { this.appSec = appSec; }
    public String getConnectStrategy() { return connectStrategy; }
    public void setConnectStrategy(String connectStrategy) { this.connectStrategy = connectStrategy; }
    public String getConnectTarget() { return connectTarget; }
    public void setConnectTarget(String connectTarget) { this.connectTarget = connectTarget; }
    public String getLogindataEditing() { return logindataEditing; }
    public void setLogindataEditing(String logindataEditing) { this.logindataEditing = logindataEditing; }
    public String getMyAccountStrategy() { return myAccountStrategy; }
    public void setMyAccountStrategy(String myAccountStrategy) { this.myAccountStrategy = myAccountStrategy; }
    public String getMyAccountTarget() { return myAccountTarget; }
    public void setMyAccountTarget(String myAccountTarget) { this.myAccountTarget = myAccountTarget; }
    public String getPasswordStrategy() { return passwordStrategy; }
    public void setPasswordStrategy(String passwordStrategy) { this.passwordStrategy = passwordStrategy; }
    public String getPasswordTarget() { return passwordTarget; }
    public void setPasswordTarget(String passwordTarget) { this.passwordTarget = passwordTarget; }
    public String getShowAgbCheckbox() { return showAgbCheckbox; }
    public void setShowAgbCheckbox(String showAgbCheckbox) { this.showAgbCheckbox = showAgbCheckbox; }
    public String getUserinsertStrategy() { return userinsertStrategy; }
    public void setUserinsertStrategy(String userinsertStrategy) { this.userinsertStrategy = userinsertStrategy; }
    /** The same as {@link #getUserinsertStrategy}/{@link #setUserinsertStrategy}, under the short name some callers use. */
    public String getUserinserStrategy() { return userinsertStrategy; }
    public void setUserinserStrategy(String userinsertStrategy) { this.userinsertStrategy = userinsertStrategy; }
    public String getUserinsertTarget() { return userinsertTarget; }
    public void setUserinsertTarget(String userinsertTarget) { this.userinsertTarget = userinsertTarget; }
}
