/*
 * Address is a postal address held as a mutable bag of string fields, each marked with @Attribute
 * for the reflection-based XML serializer. Its only logic is in isEmpty, clone, equals and
 * hashCode. isEmpty checks every field except layout for a value that is not blank. The copy from
 * clone shares the field values, which are immutable Strings. equals and hashCode both compare all
 * fifteen fields through values(), so they agree with each other.
 */
package de.brilaro.cewe.wdyppm.v1;

import de.brilaro.xml.serializer.reflection.Attribute;
import de.brilaro.xml.serializer.reflection.Root;

/**
 * A postal address in a project document, e.g. the recipient on a postcard. The layout is
 * "private" or "company" (see the address layouts of de.brilaro.cewe.resources).
 */
@Root(name = "address")
public class Address implements Cloneable {

    /**
     * Each field is a plain string, null while unset, and the getters and setters below pass
     * values through without trimming or checks.
     */
    @Attribute
    String salutation;

    @Attribute
    String title;

    @Attribute
    String firstname;

    @Attribute
    String lastname;

    @Attribute
    String company;

    @Attribute
    String street;

    @Attribute
    String houseNumber;

    @Attribute
    String addressAddition;

    @Attribute
    String cityPart;

    @Attribute
    String zip;

    @Attribute
    String city;

    @Attribute
    String stateProvince;

    @Attribute
    String country;

    @Attribute
    String isoCountry;

    /**
     * Only layout is left out of isEmpty, so an address that has nothing but a layout still counts
     * as empty; equals and hashCode do include it.
     */
    @Attribute
    String layout;

    public Address() {
    }

    public String getSalutation() {
        return salutation;
    }

    public void setSalutation(String salutation) {
        this.salutation = salutation;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public String getAddressAddition() {
        return addressAddition;
    }

    public void setAddressAddition(String addressAddition) {
        this.addressAddition = addressAddition;
    }

    public String getCityPart() {
        return cityPart;
    }

    public void setCityPart(String cityPart) {
        this.cityPart = cityPart;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStateProvince() {
        return stateProvince;
    }

    public void setStateProvince(String stateProvince) {
        this.stateProvince = stateProvince;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getIsoCountry() {
        return isoCountry;
    }

    public void setIsoCountry(String isoCountry) {
        this.isoCountry = isoCountry;
    }

    public String getLayout() {
        return layout;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    /**
     * @return true if no field but the layout is set
     */
    public boolean isEmpty() {
        // A new field must be added here and in values(), or isEmpty and equals will disagree
        // about it.
        for (String s : new String[]{salutation, title, firstname, lastname, company, street, houseNumber, addressAddition,
                cityPart, zip, city, stateProvince, country, isoCountry}) {
            // Values made only of whitespace count as unset: a street of "  " keeps the loop
            // going, while a street of "Main" returns false at once.
            if (s != null && !s.trim().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Address clone() {
        try {
            // Copies each field reference; since all fields are immutable Strings, changing the
            // copy through its setters leaves this address untouched.
            return (Address) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable, so it becomes an error
            // rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Address)) return false;
        Address a = (Address) o;
        // Compares all fields in order with null-safe equality, so two otherwise equal addresses
        // with layouts "private" and "company" are unequal.
        return java.util.Arrays.equals(values(), a.values());
    }

    @Override
    public int hashCode() {
        // Uses the same array as equals, so equal addresses always have equal hash codes.
        return java.util.Arrays.hashCode(values());
    }

    private String[] values() {
        return new String[]{salutation, title, firstname, lastname, company, street, houseNumber, addressAddition, cityPart, zip, city, stateProvince, country, isoCountry, layout};
    }
}
