package de.brilaro.cewe.cmp2.exceptions;

/**
 * The login worked, but the account is restricted (e.g. its storage plan ran out); the URL, if
 * known, is the page where the user can lift the restriction.
 */
public class SessionRestrictedException extends Exception {

    private final String url;

    public SessionRestrictedException(String url) {
        super("cloud session is restricted");
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
