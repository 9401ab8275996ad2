package de.brilaro.cewe.applib.core.ui.form.model;

/**
 * An address the user chose after the order service's address check: one of the service's
 * recommendations (verified by the service), or the entry as the user made it (trusted: the user
 * vouches for it).
 */
public class AddressRecommendation {

    private final String mStreet;
    private final String mHouseNo;
    private final String mHouseNoAdditional;
    private final String mZip;
    private final String mCity;
    private final boolean mTrusted;

    public AddressRecommendation(String street, String houseNo, String houseNoAdditional, String zip, String city,
                                 boolean trusted) {
        mStreet = street;
        mHouseNo = houseNo;
        mHouseNoAdditional = houseNoAdditional;
        mZip = zip;
        mCity = city;
        mTrusted = trusted;
    }

    public String getStreet() {
        return mStreet;
    }

    public String getHouseNo() {
        return mHouseNo;
    }

    public String getHouseNoAdditional() {
        return mHouseNoAdditional;
    }

    public String getZip() {
        return mZip;
    }

    public String getCity() {
        return mCity;
    }

    /**
     * @return true for the user's own entry, which the service could not verify
     */
    public boolean isTrusted() {
        return mTrusted;
    }

    /**
     * @return e.g. "Main Street 5a, 12345 Springfield"
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        append(sb, mStreet, "");
        append(sb, mHouseNo, " ");
        append(sb, mHouseNoAdditional, " ");
        append(sb, mZip, sb.length() > 0 ? ", " : "");
        append(sb, mCity, " ");
        return sb.toString();
    }

    private static void append(StringBuilder sb, String value, String separator) {
        if (value != null && !value.trim().isEmpty()) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(value.trim());
        }
    }
}
