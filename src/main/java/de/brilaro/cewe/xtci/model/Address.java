/*
 * Maps an address between JSON and its public String fields by looking up each name in TEXT_FIELDS
 * through reflection. As a result fromJSON, toJSON, isEmpty, fillNullWithEmptyStrings and equals
 * each cover the same sixteen text fields in one loop, and a String field added to the class but
 * not to the array is skipped by all of them. The id, the list position and the check error are
 * handled outside these loops. Any name in the array that has no matching declared field makes get
 * or set throw IllegalStateException.
 */
package de.brilaro.cewe.xtci.model;

import java.util.Objects;

import org.json.JSONObject;

/**
 * A postal address at the order service. The text fields are public String fields, so address
 * layouts can map their fields onto them by name; "no" is the address's position in the user's
 * list, "error" the result of an address check.
 */
public class Address implements Cloneable {

    /**
     * Names of the String fields that the service exchanges, in JSON order.
     */
    static final String[] TEXT_FIELDS = {"salutation", "title", "firstname", "lastname", "company", "street",
            "houseNumber", "addressAddition", "cityPart", "zip", "city", "stateProvince", "country", "isoCountry",
            "email", "phone"};

    /**
     * Boxed so that a missing or JSON-null "id" stays null and toJSON leaves the key out.
     */
    private Long id;
    public String salutation;
    public String title;
    public String firstname;
    public String lastname;
    public String company;
    public String street;
    public String houseNumber;
    public String addressAddition;
    public String cityPart;
    public String zip;
    public String city;
    public String stateProvince;
    public String country;
    public String isoCountry;
    public String email;
    public String phone;
    private int no;
    /**
     * Transient, so Java serialization skips it; toJSON does not write it either, and only
     * fromJSON reads it.
     */
    private transient AddressError error;

    public Address() {
    }

    public static Address fromJSON(JSONObject json) {
        Address a = new Address();
        for (String f : TEXT_FIELDS) {
            // Missing keys and JSON nulls leave the field null rather than setting whatever text
            // optString makes of them, so toJSON omits them again.
            if (json.has(f) && !json.isNull(f)) {
                a.set(f, json.optString(f));
            }
        }
        // {} and {"id":null} both give null, while {"id":7} gives 7.
        a.id = json.has("id") && !json.isNull("id") ? json.optLong("id") : null;
        // A missing "no" reads as 0.
        a.no = json.optInt("no");
        JSONObject err = json.optJSONObject("error");
        a.error = err != null ? AddressError.fromJSON(err) : null;
        return a;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        // JSONException from put becomes an unchecked IllegalStateException, so callers need no
        // handling.
        try {
            for (String f : TEXT_FIELDS) {
                String v = get(f);
                if (v != null) {
                    json.put(f, v);
                }
            }
            if (id != null) {
                json.put("id", id.longValue());
            }
            // Always written; 0 if never set.
            json.put("no", no);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    private String get(String name) {
        try {
            // Reflection failures are rethrown unchecked as IllegalStateException.
            return (String) Address.class.getDeclaredField(name).get(this);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void set(String name, String value) {
        try {
            Address.class.getDeclaredField(name).set(this, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * True when no text field holds text.
     */
    public boolean isEmpty() {
        for (String f : TEXT_FIELDS) {
            String v = get(f);
            // Whitespace-only text counts as empty, so an address whose street is "  " and whose
            // other fields are null gives true; id and no are not looked at.
            if (v != null && !v.trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets every null text field to "", as the address check expects all fields.
     */
    public void fillNullWithEmptyStrings() {
        for (String f : TEXT_FIELDS) {
            // Only nulls are replaced; existing text, blanks included, is kept.
            if (get(f) == null) {
                set(f, "");
            }
        }
    }

    @Override
    public Address clone() {
        try {
            // Object.clone copies shallowly: the Strings and the Long are immutable, but the
            // AddressError object is shared by the original and the copy.
            return (Address) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e);
        }
    }

    /**
     * Equal when id, all text fields and the list position are equal.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null.
        if (!(o instanceof Address)) {
            return false;
        }
        Address other = (Address) o;
        for (String f : TEXT_FIELDS) {
            // Two nulls are equal here, but null and "" are not, so an address is no longer equal
            // to its former self after fillNullWithEmptyStrings.
            if (!Objects.equals(get(f), other.get(f))) {
                return false;
            }
        }
        // The check error is not compared.
        return no == other.no && Objects.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals also compares, so equal addresses hash alike; addresses
        // differing only in, say, phone share a hash.
        return Objects.hash(id, firstname, lastname, street, zip, city, isoCountry);
    }

    /**
     * The address's id at the order service, null for a new address.
     */
    public Long getId() { return id; }
    public void setId(Long id) { this.id = id; }
    public String getSalutation() { return salutation; }
    public void setSalutation(String salutation) { this.salutation = salutation; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getFirstname() { return firstname; }
    public void setFirstname(String firstname) { this.firstname = firstname; }
    public String getLastname() { return lastname; }
    public void setLastname(String lastname) { this.lastname = lastname; }
    public String getCompany() { return company; }
    public void setCompany(String company) { this.company = company; }
    public String getStreet() { return street; }
    public void setStreet(String street) { this.street = street; }
    public String getHouseNumber() { return houseNumber; }
    public void setHouseNumber(String houseNumber) { this.houseNumber = houseNumber; }
    public String getAddressAddition() { return addressAddition; }
    public void setAddressAddition(String addressAddition) { this.addressAddition = addressAddition; }
    public String getCityPart() { return cityPart; }
    public void setCityPart(String cityPart) { this.cityPart = cityPart; }
    public String getZip() { return zip; }
    public void setZip(String zip) { this.zip = zip; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getStateProvince() { return stateProvince; }
    public void setStateProvince(String stateProvince) { this.stateProvince = stateProvince; }
    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }
    public String getIsoCountry() { return isoCountry; }
    public void setIsoCountry(String isoCountry) { this.isoCountry = isoCountry; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public int getNo() { return no; }
    public void setNo(int no) { this.no = no; }
    public AddressError getError() { return error; }
    public void setError(AddressError error) { this.error = error; }

}
