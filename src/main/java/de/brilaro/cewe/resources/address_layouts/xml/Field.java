package de.brilaro.cewe.resources.address_layouts.xml;

/**
 * A field of an address layout, named as the address field mappings name it
 * (see {@link AddressFieldMappings}).
 */
public class Field {

    private final String mName;
    private final boolean mRequired;

    public Field(String name, boolean required) {
        mName = name;
        mRequired = required;
    }

    public String getName() {
        return mName;
    }

    /**
     * @return true if an address must fill the field
     */
    public boolean isRequired() {
        return mRequired;
    }
}
