package de.brilaro.cewe.applib.core.ui.form.model;

/**
 * The fields of the address forms, each with the name the address layouts give it (see
 * {@link de.brilaro.cewe.resources.address_layouts.xml.AddressFieldMappings}). The country is no
 * layout field: the forms choose it from the order service's countries.
 */
public enum FieldName {
    SALUTATION("salutation"),
    TITLE("title"),
    FIRSTNAME("firstname"),
    LASTNAME("lastname"),
    COMPANY("company"),
    STREET("street"),
    HOUSE_NO("houseNumber"),
    HNO_ADDITIONAL("addressAddition"),
    CITY_PART("cityPart"),
    ZIP("zip"),
    CITY("city"),
    STATE_PROVINCE("stateProvince"),
    EMAIL("email"),
    PHONE("phone"),
    COUNTRY("country");

    private final String mLayoutField;

    FieldName(String layoutField) {
        mLayoutField = layoutField;
    }

    /**
     * @return the name of the field in the address layouts and the addresses
     */
    public String getLayoutField() {
        return mLayoutField;
    }

    /**
     * @return the field of the layout field's name
     * @throws IllegalArgumentException for a name no field has
     */
    public static FieldName of(String layoutField) {
        for (FieldName f : values()) {
            if (f.mLayoutField.equals(layoutField)) {
                return f;
            }
        }
        throw new IllegalArgumentException("unknown address field: " + layoutField);
    }
}
