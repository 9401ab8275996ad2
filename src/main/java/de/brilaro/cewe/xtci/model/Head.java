package de.brilaro.cewe.xtci.model;

import org.json.JSONObject;

/**
 * Head of every answer of the order service: its error code and error text.
 */
public class Head {

    private ErrorCode mErrorcode;
    private InnerElementString mErrortext;

    public Head() {
    }

    public static Head fromJSON(JSONObject json) {
        Head h = new Head();
        if (json != null) {
            h.mErrorcode = new ErrorCode(json.optInt("errorcode", 0));
            h.mErrortext = InnerElementString.opt(json, "errortext");
        }
        return h;
    }

    public ErrorCode getErrorcode() {
        return mErrorcode;
    }

    public void setErrorcode(ErrorCode errorcode) {
        mErrorcode = errorcode;
    }

    public InnerElementString getErrortext() {
        return mErrortext;
    }

    public void setErrortext(InnerElementString errortext) {
        mErrortext = errortext;
    }

    /**
     * The code, 0 when none is set.
     */
    public int getCode() {
        return mErrorcode != null ? mErrorcode.getValue() : 0;
    }

    /**
     * The text, null when none is set.
     */
    public String getText() {
        return mErrortext != null ? mErrortext.getValue() : null;
    }
}
