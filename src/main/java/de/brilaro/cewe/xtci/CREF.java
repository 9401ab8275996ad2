package de.brilaro.cewe.xtci;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * A campaign reference: the keyaccount that a campaign link or install referrer names, with the
 * campaign's own code. Its text form is "keyaccount" or "keyaccount-campaign"; fromString also
 * takes it as the value of a "cref=" or "utm_term=" parameter inside a longer text or URL.
 */
public class CREF {

    private final int mKeyaccount;
    private final String mCampaign;

    public CREF(int keyaccount, String campaign) {
        mKeyaccount = keyaccount;
        mCampaign = campaign;
    }

    /**
     * @throws IllegalArgumentException when the text holds no keyaccount number
     */
    public static CREF fromString(String text) {
        if (text == null) {
            throw new IllegalArgumentException("no cref");
        }
        String value = text.trim();
        for (String key : new String[]{"cref=", "utm_term="}) {
            int i = value.indexOf(key);
            if (i >= 0) {
                value = value.substring(i + key.length());
                int end = value.indexOf('&');
                if (end >= 0) {
                    value = value.substring(0, end);
                }
                break;
            }
        }
        try {
            value = URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // keep the undecoded value
        }
        int dash = value.indexOf('-');
        String ka = dash >= 0 ? value.substring(0, dash) : value;
        try {
            return new CREF(Integer.parseInt(ka.trim()), dash >= 0 ? value.substring(dash + 1) : null);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("invalid cref: " + text, e);
        }
    }

    public Integer getKeyaccount() {
        return mKeyaccount;
    }

    public String getCampaign() {
        return mCampaign;
    }

    @Override
    public String toString() {
        return mCampaign != null ? mKeyaccount + "-" + mCampaign : String.valueOf(mKeyaccount);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CREF && ((CREF) o).mKeyaccount == mKeyaccount
                && (mCampaign == null ? ((CREF) o).mCampaign == null : mCampaign.equals(((CREF) o).mCampaign));
    }

    @Override
    public int hashCode() {
        return mKeyaccount * 31 + (mCampaign != null ? mCampaign.hashCode() : 0);
    }
}
