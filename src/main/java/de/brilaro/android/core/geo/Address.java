/*
 * Holds the parts of a postal address, immutable once built. The constructor passes each part
 * through nonNull, so every getter returns a trimmed, non-null string, and toString joins the
 * parts into a single line.
 */
package de.brilaro.android.core.geo;

/**
 * A postal address of a person.
 */
public class Address {

    private final String mFirstname;
    private final String mLastname;
    private final String mCompany;
    private final String mEntireStreet;
    private final String mPostalCode;
    private final String mCity;
    private final String mCountry;

    /**
     * Every part may be empty, none is null.
     *
     * @param entireStreet street and house number
     */
    public Address(String firstname, String lastname, String company, String entireStreet, String postalCode, String city, String country) {
        mFirstname = nonNull(firstname);
        mLastname = nonNull(lastname);
        mCompany = nonNull(company);
        mEntireStreet = nonNull(entireStreet);
        mPostalCode = nonNull(postalCode);
        mCity = nonNull(city);
        mCountry = nonNull(country);
    }

    /**
     * A null part becomes an empty string and any other part is trimmed, so "  Main St 1 " becomes
     * "Main St 1".
     */
    private static String nonNull(String s) {
        return s == null ? "" : s.trim();
    }

    public String getFirstname() {
        return mFirstname;
    }

    public String getLastname() {
        return mLastname;
    }

    public String getCompany() {
        return mCompany;
    }

    /**
     * @return street and house number
     */
    public String getEntireStreet() {
        return mEntireStreet;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public String getCity() {
        return mCity;
    }

    public String getCountry() {
        return mCountry;
    }

    @Override
    public String toString() {
        // The company is left out. Empty parts keep their separators, so an address with every
        // part empty prints " , ,  , ".
        return mFirstname + " " + mLastname + ", " + mEntireStreet + ", " + mPostalCode + " " + mCity + ", " + mCountry;
    }
}
